/*
 * Forwards each element that dom4j visits in a document to its owning XmlConfigFile's
 * visitElement.
 */
package com.valriza;

import org.dom4j.Element;
import org.dom4j.VisitorSupport;

final class ElementVisitor extends VisitorSupport
{
	final XmlConfigFile owner;
	
	ElementVisitor(XmlConfigFile owner)
	{
		this.owner = owner;
	}
	
	public final void visit(Element element)
	{
		owner.visitElement(element);
	}
}
