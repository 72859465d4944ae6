package com.adventnet.nms.topo.spgn.di;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.nms.topo.TopoException;
import com.adventnet.nms.topo.discovery.util.DiscoveryUtil;
import com.adventnet.nms.topo.spgn.model.StatusPropagateCriteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Finds the resources whose status is to be updated when the alarm status of an IPInterface changes.
 */
public class IPInterfacePropagateCriteria implements StatusPropagateCriteria {

    private String className = IPInterfacePropagateCriteria.class.getName();
    private Logger logger = Logger.getLogger(className);

    /**
     * Returns a List of <I>RESOURCEID</I>s that needs to be updated based on the alarm status
     * of the IPInterface represented by the Row passed as argument.
     * <br>
     * The list holds the <i>NETWORKELEMENTID</i> and the <i>NETWORKID</i> of the related
     * NetworkElement and Network, and the <i>PORTID</i> of the related port if there is one.
     * @param row the {@link com.adventnet.persistence.Row Row} of the IPInterface
     * based on whose <I>RESOURCEID</I> the related <I>RESOURCEID</I>s are retrieved */

    @Override
    public List getIDsToPropagate(Row row) throws TopoException {
        // The list order is NETWORKELEMENTID, NETWORKID, then PORTID when one exists. All three
        // lookups must find a row: a missing NEComponent, IPInterfaceNetwork or NEInterface row
        // makes getFirstRow fail, and that failure is wrapped in a TopoException.
        logger.entering(className, "getIDsToPropagate", row);
        ArrayList list = new ArrayList();
        try {
            Long resourceId = (Long) row.get("RESOURCEID");		
            Criteria criteria = new Criteria(new Column("NEComponent", "RESOURCEID"), resourceId, 0);
            DataObject neDo = DiscoveryUtil.getPersistence().get("NEComponent", criteria);
            logger.log(Level.FINEST, "The NetworkElement DataObject returned is {0}",neDo);
            Row ncrow = neDo.getFirstRow("NEComponent");
            list.add(ncrow.get("NETWORKELEMENTID"));

            Criteria ifcriteria = new Criteria(new Column("IPInterfaceNetwork", "RESOURCEID"), resourceId, 0);
            DataObject netDo = DiscoveryUtil.getPersistence().get("IPInterfaceNetwork", ifcriteria);
            logger.log(Level.FINEST, "The Network DataObject returned is {0}", netDo);
            Row ifrow = netDo.getFirstRow("IPInterfaceNetwork");
            list.add(ifrow.get("NETWORKID"));

            Criteria neifcriteria = new Criteria(new Column("NEInterface", "RESOURCEID"), resourceId, 0);
            DataObject pDo = DiscoveryUtil.getPersistence().get("NEInterface", neifcriteria);
            logger.log(Level.FINEST, "The Port DataObject returned is {0}",pDo);
            Row neifrow = pDo.getFirstRow("NEInterface");

            Object portId = neifrow.get("PORTID");
            // A null PORTID means the interface has no port, so nothing is added and the list
            // holds only two IDs.
            if(portId != null) {
                list.add(neifrow.get("PORTID"));
            }
        }
        catch (DataAccessException e) {
            throw new TopoException("Exception while finding the related IDs" + e.getMessage(), e);
        }
        catch (Exception e) {
            throw new TopoException("Exception while finding the related IDs" + e.getMessage(), e);
        }
        finally 
        {
            logger.exiting(className, "getIDsToPropagate", list);
        }
        return list;
    }
}
