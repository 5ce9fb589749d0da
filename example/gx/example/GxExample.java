/*
 * Runs the example from start to finish. It looks up the registered person model and prints the
 * source code that a generating index adds to the root element class. It then builds an Employee
 * with one child and prints the XML that GxRuntime.marshal fills in from it.
 */
package gx.example;

import gw.internal.xml.codegen.deprecated.CodegenWriter;
import gw.internal.xml.gx.GxIndex;
import gw.internal.xml.gx.GxRuntime;
import gw.internal.xml.gx.SourceCodeGeneratingGxIndex;
import gw.internal.xml.module.SchemaResource;
import gw.xml.XmlElement;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Does the host's part: generates the PersonModel root element class's added code, then sends a
 * sample Employee as that class's create(source) does.
 */
public class GxExample {

  public static void main(String[] args) throws Exception {
    SchemaResource personModel = ExampleModule.INSTANCE.findResourceBySchemaPackage("gx.example.personmodel");
    SourceCodeGeneratingGxIndex generatingIndex = new SourceCodeGeneratingGxIndex("gx.example.personmodel", ExampleModule.INSTANCE,
        personModel.getBinaryDataProvider(), new URI("gx/example/PersonModel.gx"));
    CodegenWriter out = new CodegenWriter();
    // Only the root element type gets added code; the generated files go into a list that is not
    // printed, and only the writer's text is shown.
    generatingIndex.generateAdditionalCode(generatingIndex.getRootElementTypeData(), new ArrayList<>(), out);
    System.out.println(out.buildResult());

    // The child has no role, no scores and no address, so the marshalled XML covers null and empty
    // values too.
    Person child = new Person("Tom", 7, null, new int[0], null, Collections.emptyList());
    Employee employee = new Employee("Ada", 36, Person.Role.ENGINEER, new int[] {90, 85},
        new Address("London", "1 Main St"), Arrays.asList(child), "Acme");
    // The element takes its type from the registered index, not from the generating index built
    // above.
    XmlElement xml = new XmlElement(((GxIndex)personModel.getSchemaIndex()).getRootElementTypeData());
    // The nulls stand for options, labels and through-labels, in the order GxRuntimeInvocation
    // records the arguments of a marshal.
    GxRuntime.marshal(employee, xml, null, null, null);
    System.out.println(xml.asUTFString());
  }
}
