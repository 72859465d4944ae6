package com.adventnet.netflow.nba.meta;

/**
 * <p>
 * This file
 * is responsible for holding the interface information
 * of the specified id. Also it gives the validity status of
 * the interface information.
 * </p>
 */
public class FlowInterface
{

    /**
     * <code>isValid</code> method checks the validity of the
     * specified FlowInterface object.
     *
     * @return a <code>boolean</code> value returns the status.
     */
    public static boolean isValid(FlowInterface fintf)
    {
        // All of these must hold: positive id and router id, an index of zero or more, and a name
        // that is not blank after trimming.
        if(fintf != null &&
           fintf.getId() != null && fintf.getId() > 0 &&
           fintf.getRouterId() != null && fintf.getRouterId() > 0 &&
           fintf.getIndex() != null && fintf.getIndex() >= 0 &&
           fintf.getName() != null && !fintf.getName().trim().equals(""))
            return true;
        return false;
    }

    /**
     * <code>isValid</code> method checks the validity of the
     * specified interface id.
     *
     * @return a <code>boolean</code> value returns true
     * only if the object difinition for this id exists,
     * else returns false.
     */
    public static boolean isValid(Long id)
    {
        // This is true only when the catalog already holds a definition for this id.
        return FlowInterfaceCatalog.getInstance().get(id) != null;
    }

    /**
     * id indicates the id of the interface
     */
    private Long id = null;
    /**
     * router id of the given interface
     */
    private Long rid = null;
    /**
     * index of the interface
     */
    private Long index = null;
    /**
     * name of the interface
     */
    private String name = null;

    /**
     * Constructor for the FlowInterface object
     */
    FlowInterface()
    {
    }

    /**
     * <code>getId</code> method returns the interface id.
     *
     * @return a <code>Long</code> value returns the
     * interface id.
     */
    public Long getId()
    {
        return id;
    }

    /**
     * <code>setId</code> method sets the interface id.
     *
     * @param id a <code>Long</code> value specifies the
     * interface id.
     */
    public void setId(Long id)
    {
        this.id = id;
    }

    /**
     * <code>getRouterId</code> method returns the router id
     * of this interface.
     *
     * @return a <code>Long</code> value returns the
     * router id.
     */
    public Long getRouterId()
    {
        return rid;
    }

    /**
     * <code>setRouterId</code> method sets the router id 
     * of this interface.
     *
     * @param rid a <code>Long</code> value specifies the
     * router id.
     */
    public void setRouterId(Long rid)
    {
        this.rid = rid;
    }

    /**
     * <code>getIndex</code> method returns the index 
     * of this interface.
     *
     * @return a <code>Long</code> value returns the
     * index.
     */
    public Long getIndex()
    {
        return index;
    }

    /**
     * <code>setIndex</code> method sets the index 
     * of this interface.
     *
     * @param index a <code>Long</code> value specifies the
     * index.
     */
    public void setIndex(Long index)
    {
        this.index = index;
    }

    /**
     * <code>getName</code> method returns the interface name.
     *
     * @return a <code>String</code> value returns the
     * interface name.
     */
    public String getName()
    {
        return name;
    }

    /**
     * <code>setName</code> method sets the interface name.
     *
     * @param name a <code>String</code> value specifies the
     * interface name.
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * <code>toString</code> is to display the interface 
     * information.
     *
     * @return a <code>String</code> value returns the
     * information of this interface to display.
     */
    public String toString()
    {
        StringBuffer content = new StringBuffer();

        content.append("<FlowInterface ");
        content.append(" isValid=\"" + isValid(this) + "\"");
        content.append(" id=\"" + getId() + "\"");
        // The router attribute carries the interface name. rid is not written out.
        content.append(" router=\"" + getName() + "\"");
        content.append(" index=\"" + getIndex() + "\"");

        content.append("/>");
        return content.toString();
    }
}
