// Stand-in for the XML framework's gw-xml module, which holds no resources here.
package gw.internal.xml.modules;

import gw.internal.xml.module.RuntimeModule;

import java.util.Collections;

public final class XmlModule_gw_xml extends RuntimeModule {
    public static final XmlModule_gw_xml INSTANCE = new XmlModule_gw_xml();

    private XmlModule_gw_xml() {
        super("gw-xml", XmlModule_gw_xml.class.getClassLoader(), Collections.emptyList(), makeStringStringMap());
    }
}
