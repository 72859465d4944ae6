package com.calvodex.opmanager.virtual.vmware.sdk.util;

import java.util.Collections;

import com.calvodex.opmanager.virtual.vmware.sdk.entity.ManagedEntity;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.PropertySpec;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.TraversalSpec;

/** Builds the property filter specs of inventory retrievals. */
public class PropertyCollectorUtil {

	/**
	 * Every object of morefType under root: a recursive container view of root is created (object 0
	 * of the spec, to be destroyed by the caller) and traversed, reading the given properties.
	 */
	public static PropertyFilterSpec createPropertyFilterSpecs(ManagedEntity root, String morefType, String... properties) throws RuntimeFaultFaultMsg {
		ServiceContent content = root.getServerConnection().getServiceContent();
		ManagedObjectReference view = root.getServerConnection().getVimService().createContainerView(content.getViewManager(), root.getMOR(), Collections.singletonList(morefType), true);

		TraversalSpec traversal = new TraversalSpec();
		traversal.setName("traverseEntities");//No I18N
		traversal.setPath("view");//No I18N
		traversal.setSkip(Boolean.FALSE);
		traversal.setType("ContainerView");//No I18N

		ObjectSpec objectSpec = new ObjectSpec();
		objectSpec.setObj(view);
		objectSpec.setSkip(Boolean.TRUE);
		objectSpec.getSelectSet().add(traversal);

		PropertyFilterSpec spec = new PropertyFilterSpec();
		spec.getObjectSet().add(objectSpec);
		spec.getPropSet().add(propertySpec(morefType, properties));
		return spec;
	}

	/** The given properties of one object. */
	public static PropertyFilterSpec createPropertyFilterSpecsForSingleMOR(ManagedObjectReference mor, String morefType, String... properties) {
		ObjectSpec objectSpec = new ObjectSpec();
		objectSpec.setObj(mor);
		objectSpec.setSkip(Boolean.FALSE);

		PropertyFilterSpec spec = new PropertyFilterSpec();
		spec.getObjectSet().add(objectSpec);
		spec.getPropSet().add(propertySpec(morefType, properties));
		return spec;
	}

	private static PropertySpec propertySpec(String morefType, String... properties) {
		PropertySpec propertySpec = new PropertySpec();
		propertySpec.setType(morefType);
		propertySpec.setAll(Boolean.FALSE);
		for (String p : properties) {
			propertySpec.getPathSet().add(p);
		}
		return propertySpec;
	}
}
