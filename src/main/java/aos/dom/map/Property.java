/*
 * Mutable descriptor of one mapped property: its name, accessor names, aos and Java class names,
 * whether it is read or written as a field, and its current value. isField starts true and becomes
 * false once Properties records a getter or setter. Class lookups go through ResourcesSyntax by
 * name.
 */
package aos.dom.map;

import aos.dom.map.resource.ResourcesSyntax;

class Property {
	private String name;
	private String setMethodName;
	private String getMethodName;
	private String aosClass;
	private String javaClassName;
	private String setClassName;
	private String getClassName;
	private boolean isField = true;
	private Object value;

	/**
	 * Setter argument type: the explicit set class when given, else the property's Java class;
	 * hash2Object passes this to getMethod.
	 */
	public Class getSetClassType() throws ClassNotFoundException{
		if(setClassName!=null){
				return ResourcesSyntax.getClassTypeForName(setClassName);
		}
		return ResourcesSyntax.getClassTypeForName(javaClassName);
	}
	/**
	 * Same fallback as getSetClassType, using the get class name.
	 */
	public Class getGetClass() throws ClassNotFoundException{
		if(getClassName!=null){
				return ResourcesSyntax.getClassTypeForName(getClassName);
		}
		return ResourcesSyntax.getClassTypeForName(javaClassName);
	}
	@Override
	public String toString() {
		return "(name="+ name + ", aosClass="+ aosClass + ", javaClassName=" + javaClassName + ", isField="+isField+", set=" + setMethodName + ", get=" + getMethodName
				+ ", value=" + value+(value!=null?", class="+value.getClass().getName():"")+")";
	}

	
	public String getAosClass() {
		return aosClass;
	}

	/**
	 * Also replaces javaClassName with the Java class bound to the aos class, so call
	 * setJavaClassName afterwards to keep an explicit class.
	 */
	public void setAosClass(String aosClass) {
		this.aosClass = aosClass;
		javaClassName = ResourcesSyntax.getJavaAosClassBind(aosClass);
	}

	public String getJavaClassName() {
		return javaClassName;
	}

	public void setJavaClassName(String aJavaClassName) {
		javaClassName = aJavaClassName;
	}

	public String getGetClassName() {
		return getClassName;
	}

	public void setGetClassName(String getClassName) {
		this.getClassName = getClassName;
	}

	public String getGetmethodName() {
		return getMethodName;
	}

	public void setGetMethodName(String getMethodName) {
		this.getMethodName = getMethodName;
	}

	public boolean isField() {
		return isField;
	}

	public void setField(boolean isField) {
		this.isField = isField;
	}

	public Class getJavaClass() throws ClassNotFoundException {
		return ResourcesSyntax.getClassForName(javaClassName);
	}

	public Class getJavaClassType() throws ClassNotFoundException {
		return ResourcesSyntax.getClassTypeForName(javaClassName);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSetClassName() {
		return setClassName;
	}

	public void setSetClassName(String setClassName) {
		this.setClassName = setClassName;
	}

	public String getSetMethodName() {
		return setMethodName;
	}

	public void setSetMethodName(String setMethodName) {
		this.setMethodName = setMethodName;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * Copies every field one by one; the value reference is shared, not duplicated.
	 * Properties.fill uses this to stamp per-element properties from the "entry" template.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		Property copy = new Property();
		copy.name=name;
		copy.setMethodName = setMethodName;
		copy.getMethodName=getMethodName;
		copy.aosClass=aosClass;
		copy.javaClassName = javaClassName;
		copy.setClassName=setClassName;
		copy.getClassName=getClassName;
		copy.isField=isField;
		copy.value=value;
		return copy;
	}

}
