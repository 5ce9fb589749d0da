/*
 * Registers the example's two gx models as a runtime module that depends on the gx module, so each
 * model's schema index can be looked up by its package name.
 */
package gx.example;

import gw.internal.xml.codegen.CodegenRuntimeSupport;
import gw.internal.xml.module.RuntimeModule;
import gw.internal.xml.module.XmlModule;
import gw.internal.xml.modules.XmlModule_gw_gx;

import java.util.Arrays;

/**
 * The host's module of the example's two models.
 */
public final class ExampleModule extends RuntimeModule {
  public static final ExampleModule INSTANCE = new ExampleModule();

  private ExampleModule() {
    super("gx-example", ExampleModule.class.getClassLoader(), Arrays.<XmlModule>asList(XmlModule_gw_gx.INSTANCE), makeStringStringMap());
    // Each resource is keyed by the package that the model's element types go into, and GxExample
    // and GxModelTest look it up by that key.
    addRuntimeResource("gx.example.personmodel", "gx/example/PersonModel.gx", CodegenRuntimeSupport.loadSchema(ExampleModule.class, "gx/example/PersonModel.gx"));
    addRuntimeResource("gx.example.addressmodel", "gx/example/AddressModel.gx", CodegenRuntimeSupport.loadSchema(ExampleModule.class, "gx/example/AddressModel.gx"));
  }
}
