package com.adventnet.nms.topo;

/**
 * The purpose of this interface is to list all the interested change types of
 * notification to the users of the topology.
 * <p>
 * To register as the listener to the topology all the listeners need to
 * implement the <code>TopoNotificationListener</code> interface.
 * When any modifications to the Toplogy are performed, this <code>
 * TopoNotificationListener</code> is notified by passing the 
 * <code>TopoNotificationEvent</code> object. </p>
 *
 * <p>The <code> getChangeType() </code> method of <code> TopoNotificationEvent
 * </code> will return an integer which represents the change type of the
 * notification.</p>
 *
 * @see TopoNotificationEvent
 * @see TopoNotificationListener
 */
public interface TopoNotificationConstants {

        /**
         * Indicates the Addition of resource to the Topology
         */
        public static final int ADD          =40;
    /**
     * Indicates the updation of resource info to the Topology
     */

        public static final int UPDATE      = 41;

        /**
         * Indicates the Deletion of resource from the Topology
         */

        public static final int DELETE       =42;

        /**
         * Indicates the update of status of resource affected to the Topology
         */

        public static final int STATUS_UPDATE=43;

        /**
         * Indicates the update of management info of resource to the Topology
         */

        public static final int MANAGE_UPDATE=44;



}
