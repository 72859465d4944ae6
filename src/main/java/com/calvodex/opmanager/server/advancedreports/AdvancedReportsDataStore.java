package com.calvodex.opmanager.server.advancedreports;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.adventnet.nms.util.PureUtils;

/**
 * The report modules that advanced reports are built from, read once from
 * conf/AdvancedReports/AdvancedReportsModules.xml: each &lt;module&gt; holds its &lt;component&gt;s and
 * each component the &lt;column&gt;s it offers. Attributes fill the public fields of the same name of
 * Module, Component and InventoryProperties; a column is keyed by its columnName, a &lt;baseColumn&gt;
 * of a module adds its text to the base columns and a &lt;defaultFilterComponent&gt; its text to the
 * default filter components. Without the file there are no modules.
 */
public class AdvancedReportsDataStore {
	private static final AdvancedReportsDataStore INSTANCE = new AdvancedReportsDataStore();
	private static final Logger LOGGER = Logger.getLogger("AdvancedReports");//No I18N

	/** The metadata file, relative to the server home. */
	static final String MODULES_FILE = "conf" + File.separator + "AdvancedReports" + File.separator + "AdvancedReportsModules.xml";//No I18N

	private Map<Integer, Module> modules;

	public static AdvancedReportsDataStore getInstance() {
		return INSTANCE;
	}

	/** All modules by id, in the order of the file. */
	public synchronized Map<Integer, Module> getModulesData() {
		if (modules == null) {
			modules = load(new File(PureUtils.rootDir, MODULES_FILE));
		}
		return modules;
	}

	/** One module, null when there is no module of that id. */
	public Module getModuleData(int moduleId) {
		return getModulesData().get(moduleId);
	}

	static Map<Integer, Module> load(File file) {
		Map<Integer, Module> result = new LinkedHashMap<Integer, Module>();
		if (!file.exists()) {
			LOGGER.log(Level.INFO, "No advanced report modules: {0} is missing", file);//No I18N
			return Collections.unmodifiableMap(result);
		}
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			for (Element moduleElement : children(doc.getDocumentElement(), "module")) {//No I18N
				Module module = new Module();
				fill(module, moduleElement);
				for (Element component : children(moduleElement, "component")) {//No I18N
					Component comp = new Component();
					fill(comp, component);
					for (Element column : children(component, "column")) {//No I18N
						InventoryProperties props = new InventoryProperties();
						fill(props, column);
						comp.inventoryData.put(props.columnName, props);
					}
					module.componentData.put(comp.id, comp);
				}
				for (Element baseColumn : children(moduleElement, "baseColumn")) {//No I18N
					module.baseColumns.add(baseColumn.getTextContent().trim());
				}
				for (Element filterComponent : children(moduleElement, "defaultFilterComponent")) {//No I18N
					module.defaultFilterComponents.add(filterComponent.getTextContent().trim());
				}
				result.put(module.id, module);
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Cannot read the advanced report modules from " + file, e);//No I18N
		}
		return Collections.unmodifiableMap(result);
	}

	/** Sets each attribute on the public field of the same name (String, Integer/int or boolean). */
	private static void fill(Object target, Element element) throws Exception {
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node attribute = attributes.item(i);
			Field field;
			try {
				field = target.getClass().getField(attribute.getNodeName());
			} catch (NoSuchFieldException e) {
				LOGGER.log(Level.WARNING, "Unknown attribute {0} of {1}", new Object[] { attribute.getNodeName(), element.getNodeName() });//No I18N
				continue;
			}
			String value = attribute.getNodeValue();
			Class<?> type = field.getType();
			if (type == String.class) {
				field.set(target, value);
			} else if (type == Integer.class || type == int.class) {
				field.set(target, Integer.valueOf(value.trim()));
			} else if (type == boolean.class || type == Boolean.class) {
				field.set(target, Boolean.valueOf(value.trim()));
			}
		}
	}

	private static Iterable<Element> children(Element parent, String name) {
		java.util.List<Element> list = new java.util.ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i) instanceof Element && name.equals(nodes.item(i).getNodeName())) {
				list.add((Element) nodes.item(i));
			}
		}
		return list;
	}
}
