/*
 * Keeps the PCI review records: the reviewer list in NCMPCIReviewer, each bulk review in
 * NCMBulkPCIReview with one NCMBulkPCIReviewStatus row per resource, and a per-resource pending
 * counter in NCMPCIReviewStateHolder. addBulkPCIReview builds the review through getBulkPCIReview,
 * which raises each resource's counter, then saves it. reviewPCI later marks resources reviewed,
 * lowers their counters, and closes the whole review once no status row is still PENDING. The
 * singleton shares one static Persistence taken at construction, while reviews and counters are
 * written through new-transaction persistence objects. Each change pushes a grid notification.
 */
package com.adventnet.ncm.client.compliance;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.api.APIUtil;
import com.adventnet.ncm.api.NCMPushNotificationUtil;
import com.adventnet.ncm.client.configtemplates.custom.CustomTemplateUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is for adding and removing the users as reviewers for scheduled PCI Reviews.
 * It also provides method for adding scheduled review.
 * 
 */
public class PCIReviewUtil {

    private Logger logger = Logger.getLogger(PCIReviewUtil.class.getName());
    private static PCIReviewUtil reviewUtil = null;
    /**
     * Set when the singleton is built, so it is null until getInstance has run; the reviewer
     * methods and the counter reads use it.
     */
    private static Persistence persistence= null;

    private PCIReviewUtil() throws Exception {
        persistence =  NCMLookupUtil.getInstance().getPersistence();
    }

    /**
     * The instance is created lazily under the class lock, so concurrent first calls construct it
     * once.
     */
    public static synchronized PCIReviewUtil getInstance() throws Exception {
        if(reviewUtil == null) {
            reviewUtil = new PCIReviewUtil();
        }
        return reviewUtil;
    }
    /**
     * This method for add a new scheduled review detail.
     *
     * @param Long of reviewer ID, String of email ID, List of resource IDs, String of user name.
     * @return Long of self BulkExecutionId.
     *
     * @throws Exception
     */
    public Long addBulkPCIReview(Long reviewerId, String emailId, List resourceIdList, String userName) throws Exception {
        Long bulkExecutionId = null;

        logger.log(Level.FINEST,"Going to add Bulk PCI Review Info");
        DataObject dobj = getBulkPCIReview(reviewerId, emailId, resourceIdList, userName);

        Persistence persistenceNT = NCMLookupUtil.getInstance().getNewTxnPersistence();
        try {
            dobj=persistenceNT.add(dobj);
        } catch (Exception e) {
            Iterator resItr = resourceIdList.iterator();
            while(resItr.hasNext()) {
                // Passing REVIEWED undoes the +1 from building: a counter at 3 goes back to 2, and
                // one raised from 0 to 1 returns to 0 with state REVIEWED.
                updatePCIStateHolder((Long)resItr.next(), "REVIEWED");
            }
            throw e;
        }
        logger.log(Level.FINEST,"Successfully added Bulk  PCI Review Info");

        // Sent only after the add succeeds, telling grids that show NCMBulkPCIReview that a row
        // was added.
        NCMPushNotificationUtil.getInstance().crudAlertInstantlyNCMGrid("ADD","NCMBulkPCIReview");

        // Read from the object that add returned rather than the one built, so the value is the
        // one the saved row holds.
        bulkExecutionId = (Long) dobj.getFirstValue("NCMBulkPCIReview","REVIEW_ID");

        logger.log(Level.FINEST,"Successfully scheduled the Bulk Execution");
        return bulkExecutionId;
    }

    
    public void reviewPCI(Map reviewDetails) throws Exception {
        Persistence persistenceNT = NCMLookupUtil.getInstance().getNewTxnPersistence();
        // reviewDetails must hold USER_ID and the Boolean deviceDeleted; unboxing either one when
        // missing throws NullPointerException.
        long userId = ((Long)reviewDetails.get("USER_ID")).longValue();
        Long revId = ((Long)reviewDetails.get("REVIEW_ID"));
        List resourceIds  = (List)reviewDetails.get("RESOURCEIDS");
        // A missing comment becomes the text null, since String.valueOf turns a null into that
        // string.
        String reviewComment = String.valueOf(reviewDetails.get("REVIEW_COMMENTS"));

        // With no RESOURCEIDS list, the single RESOURCEID value is reviewed instead; it must be a
        // Long for the array copy below.
        if(resourceIds == null || resourceIds.size() == 0) {
            resourceIds = new ArrayList();
            resourceIds.add(reviewDetails.get("RESOURCEID"));
        }
        Criteria cri = new Criteria(new Column("NCMBulkPCIReviewStatus","RESOURCEID"), (Long[])resourceIds.toArray(new Long[resourceIds.size()]), QueryConstants.IN);
        Criteria cri1 = new Criteria(new Column("NCMBulkPCIReviewStatus","REVIEW_ID"), revId, QueryConstants.EQUAL);
        // Only this review's status rows for the listed resources are loaded; ids that are not
        // part of the review are passed over without error.
        DataObject dobj = persistenceNT.get("NCMBulkPCIReviewStatus", cri1.and(cri));

        Criteria revIdCri = new Criteria(new Column("NCMBulkPCIReview","REVIEW_ID"), revId, QueryConstants.EQUAL);
        DataObject obj = persistenceNT.get("NCMBulkPCIReview", revIdCri);
        List gridRows = new ArrayList();


        Iterator itr = dobj.getRows("NCMBulkPCIReviewStatus");
        while(itr.hasNext()) {
            Map gridRow = new HashMap();
            Map columns = new HashMap();
            Row resRow = (Row)itr.next();
            // The reviewer comes from the one review row, so the check gives the same answer for
            // every row: a user who is not the reviewer is rejected on the first row, before any
            // row or counter is written.
            Row firstRow = obj.getFirstRow("NCMBulkPCIReview");
            long reviewerId = ((Long)firstRow.get("REVIEWER_ID")).longValue();
            long resId = ((Long)resRow.get("RESOURCEID")).longValue();
            gridRow.put("id",resId);
            if(userId == reviewerId) {
                // Remembering the old status keeps a repeat review from lowering the counter
                // twice: reviewing a resource with count 2 twice leaves it at 1, not 0.
                boolean wasReviewed = "REVIEWED".equals(resRow.get("STATUS"));
                resRow.set("STATUS", "REVIEWED");
                columns.put("NCMBulkPCIReviewStatus__STATUS", "REVIEWED");
                resRow.set("REVIEW_COMMENTS", reviewComment);
                columns.put("NCMBulkPCIReviewStatus__REVIEW_COMMENTS", reviewComment);
                resRow.set("REVIEWED_TIME", new Timestamp(new java.util.Date().getTime()));
                columns.put("NCMBulkPCIReviewStatus__REVIEWED_TIME", APIUtil.getInstance().getFormattedDate(new Timestamp(new java.util.Date().getTime())));
                dobj.updateRow(resRow);
                // For a resource flagged as deleted, its status row is still updated but its
                // counter is left unchanged.
                boolean isDeviceDeleted = (Boolean) reviewDetails.get("deviceDeleted");
                if(!isDeviceDeleted && !wasReviewed) {
                    updatePCIStateHolder(resId, "REVIEWED");
                }
            }
            else {
                throw new Exception("User not authorized to perform this PCI Review Configuration.");
            }
            gridRow.put("columns",columns);
            gridRows.add(gridRow);
        }
        // Every status row changed above is written in a single update, then pushed to the status
        // grid as id-and-columns entries.
        persistenceNT.update(dobj);
        Map objUI = new HashMap();
        objUI.put("data",gridRows);
        NCMPushNotificationUtil.getInstance().alertInstantlyNCMGrid(objUI,"NCMBulkPCIReviewStatus");


        // cri1 still selects this review, so the query finds its status rows that remain PENDING
        // after the update.
        Criteria cri2 = new Criteria(new Column("NCMBulkPCIReviewStatus","STATUS"), "PENDING", QueryConstants.EQUAL);
        dobj = persistenceNT.get("NCMBulkPCIReviewStatus", cri1.and(cri2));
        boolean pciReviewed = false;
        // A result with no table and a table with no rows both mean nothing is pending, and either
        // way the whole review becomes REVIEWED.
        if(dobj.containsTable("NCMBulkPCIReviewStatus")) {
            Iterator itr1 = dobj.getRows("NCMBulkPCIReviewStatus");
            if(!itr1.hasNext()) {
                Row resRow = obj.getFirstRow("NCMBulkPCIReview");
                resRow.set("STATUS","REVIEWED");
                obj.updateRow(resRow);
                pciReviewed = true;
            }
        }
        else {
            Row resRow = obj.getFirstRow("NCMBulkPCIReview");
            resRow.set("STATUS","REVIEWED");
            obj.updateRow(resRow);
            pciReviewed = true;
        }
        // The review-level notification goes out each time no pending rows remain, including a
        // repeat call on a review already REVIEWED.
        if(pciReviewed) {
            List gridRowsNew = new ArrayList();
            Map gridRow = new HashMap();
            gridRow.put("id",revId);
            Map columns =  new HashMap();
            columns.put("NCMBulkPCIReview__STATUS","REVIEWED");
            gridRow.put("columns",columns);
            gridRowsNew.add(gridRow);

            Map objNew = new HashMap();
            objNew.put("data",gridRowsNew);
            NCMPushNotificationUtil.getInstance().alertInstantlyNCMGrid(objNew,"NCMBulkPCIReview");
        }
        // The review row is saved after the notification; while rows are still pending, obj is
        // saved unchanged.
        persistenceNT.update(obj);
    }
    /**
     * This utility method for adding the resource to the NCMPCIReviewStateHolder table with state.
     *
     * @param Long of resource details.
     *        String with state details(PENDING or REVIEWED)
     * @return void.
     *
     * @throws Exception
     */
    public synchronized void updatePCIStateHolder(Long resourceId, String newStatus) throws Exception
    {
        // Reads go through the shared persistence but the write goes through a new-transaction
        // one, so each counter change is committed on its own; the method is synchronized on the
        // singleton, so two callers in this instance cannot interleave the read and the write of a
        // counter.
        Persistence persistenceNT = NCMLookupUtil.getInstance().getNewTxnPersistence();
        SelectQuery sq = new SelectQueryImpl(new Table("NCMPCIReviewStateHolder"));
        sq.addSelectColumn(new Column("NCMPCIReviewStateHolder", "*"));
        Criteria cri =  new Criteria(new Column("NCMPCIReviewStateHolder", "RESOURCEID"), resourceId, QueryConstants.EQUAL);
        sq.setCriteria(cri);
        DataObject bshDO = persistence.get(sq);
        // A resource seen for the first time starts at 1 for PENDING and 0 for any other status,
        // with REVIEW_STATE set to the status passed.
        if(bshDO.isEmpty())
        {
            Row bshRow = new Row("NCMPCIReviewStateHolder");
            bshRow.set("RESOURCEID",resourceId);
            if("PENDING".equals(newStatus))
            {
                bshRow.set("PENDING_COUNT",1L);
            }
            else
            {
                bshRow.set("PENDING_COUNT",0L);
            }
            bshRow.set("REVIEW_STATE",newStatus);
            bshRow.set("TIMESTAMP",new java.sql.Timestamp(System.currentTimeMillis()));
            bshDO.addRow(bshRow);
        }
        else
        {
            Row bshRow = bshDO.getFirstRow("NCMPCIReviewStateHolder");
            long pendingCount = (Long)bshRow.get("PENDING_COUNT");
            // A stored negative count is treated as 0 before it is changed.
            if(pendingCount < 0) {
                pendingCount = 0L;
            }
            if("PENDING".equals(newStatus)) {
                bshRow.set("REVIEW_STATE",newStatus);
                bshRow.set("PENDING_COUNT",pendingCount+1);
            }
            else if("REVIEWED".equals(newStatus)) {
                // The state returns to REVIEWED only when the last pending review is cleared: 3
                // becomes 2 with the state left as it is, while 1 or 0 becomes 0 with state
                // REVIEWED.
                if(pendingCount <= 1){
                    bshRow.set("REVIEW_STATE",newStatus);
                    bshRow.set("PENDING_COUNT",0L);
                }
                else {
                    bshRow.set("PENDING_COUNT",pendingCount-1);
                }
            }
            // A status other than PENDING or REVIEWED changes only the timestamp.
            bshRow.set("TIMESTAMP",new java.sql.Timestamp(System.currentTimeMillis()));
            bshDO.updateRow(bshRow);
        }
        persistenceNT.update(bshDO);
    }
    /**
     * This method for removing the pci reviewer to the list of reviewer.
     *
     * @param Long of User ID
     *
     * @return void
     *
     * @throws Exception
     */
    public void removePCIReviewer(Long userID) throws Exception {
        Criteria cri = new Criteria(new Column("NCMPCIReviewer","LOGIN_ID"), userID, QueryConstants.EQUAL) ;
        Criteria cri2 = new Criteria(new Column("NCMSchedulePCIReview","REVIEWER_ID"), userID, QueryConstants.EQUAL);
        // A reviewer still named in any NCMSchedulePCIReview row cannot be removed, and in that
        // case nothing is deleted.
        DataObject obj = persistence.get("NCMSchedulePCIReview", cri2);
        if(obj != null && obj.containsTable("NCMSchedulePCIReview")) {
            throw new Exception("jsp.commonstr.DeleteReviewerAlert");
          }

        // Deletes every NCMPCIReviewer row with this LOGIN_ID, then notifies the reviewer grid.
        persistence.delete(cri);
        NCMPushNotificationUtil.getInstance().crudAlertInstantlyNCMGrid("DELETE","NCMPCIReviewer");
    }
    /**
     * This method for adding the pci reviewer to the list of reviewer.
     *
     * @param Long of User ID
     *
     * @return void
     *
     * @throws Exception
     */
    public void addPCIReviewer(Long userID, String emailId) throws Exception {
        DataObject dobj = persistence.constructDataObject();
        Row beRow = new Row("NCMPCIReviewer");
        beRow.set("LOGIN_ID", userID);
        beRow.set("REVIEWER_EMAILID", emailId);
        dobj.addRow(beRow);
        // Uses the shared persistence, not the new-transaction objects used for reviews and
        // counters.
        persistence.add(dobj);
        NCMPushNotificationUtil.getInstance().crudAlertInstantlyNCMGrid("ADD","NCMPCIReviewer");
    }

/**
     * This method builds the scheduled review detail and its per-resource status rows.
     *
     * @param Long of reviewer ID, String of email ID, List of resource IDs, String of user name.
     * @return DataObject holding the review and its status rows.
     *
     * @throws Exception
     */
    public DataObject getBulkPCIReview(Long reviewerId, String emailId, List resourceIdList, String userName) throws Exception {
        DataObject dobj = new WritableDataObject();
        Row beRow = new Row("NCMBulkPCIReview");
        beRow.set("LOGIN_NAME", userName);
        beRow.set("REVIEWER_ID", reviewerId);
        beRow.set("DESCRIPTION", "Scheduled Configuration review.");
        beRow.set("STATUS", "PENDING");
        beRow.set("REVIEW_REQUESTED_TIME",new Timestamp(new java.util.Date().getTime()));
        dobj.addRow(beRow);
        // exeID is whatever REVIEW_ID holds on the review row once it sits in dobj; each status
        // row copies it, so the status rows carry the same value as the review row.
        Object exeID = beRow.get("REVIEW_ID");

        Row besRow = null;
        // A resource missing from the name map gets a null RESOURCENAME.
        HashMap resNameMap = CustomTemplateUtil.getInstance().getResourceNameMap(resourceIdList);
        Iterator itr = resourceIdList.iterator();
        while(itr.hasNext())
        {
            // Elements must be Long; the cast in the counter call throws for any other type, after
            // the counts of earlier resources have already been committed.
            Object resourceID = itr.next();
            besRow = new Row("NCMBulkPCIReviewStatus");
            besRow.set("REVIEW_ID",exeID);
            besRow.set("RESOURCEID", resourceID);
            besRow.set("RESOURCENAME", resNameMap.get(resourceID));
            besRow.set("STATUS", "PENDING");
            besRow.set("REVIEW_COMMENTS", "Review Pending");
            dobj.addRow(besRow);
            // Each pending count is committed right away in its own transaction, before the review
            // is saved. If the later add in addBulkPCIReview fails, these counts are lowered again.
            updatePCIStateHolder((Long)resourceID, "PENDING");
        }
        return dobj;
    }
}
