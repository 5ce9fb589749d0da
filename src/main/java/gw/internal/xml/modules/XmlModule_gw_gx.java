package gw.internal.xml.modules;

import gw.internal.xml.codegen.CodegenRuntimeSupport;
import gw.internal.xml.module.RuntimeModule;
import gw.internal.xml.module.XmlModule;
import gw.lang.SimplePropertyProcessing;

import java.util.Arrays;

import javax.annotation.Generated;

@Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
public final class XmlModule_gw_gx extends RuntimeModule {
    public static final XmlModule_gw_gx INSTANCE = new XmlModule_gw_gx();

    private XmlModule_gw_gx() {
        super("gw-gx", XmlModule_gw_gx.class.getClassLoader(), Arrays.<XmlModule>asList(XmlModule_gw_xml.INSTANCE), makeStringStringMap());
        addRuntimeResource("gw.xsd.config.gx", "gw/xsd/config/gx.xsd", CodegenRuntimeSupport.loadSchema(XmlModule_gw_gx.class, "gw/xsd/config/gx.xsd"));
    }
}
