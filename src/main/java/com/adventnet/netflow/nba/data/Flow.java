/*
 * Represents one flow record as a map from field id to value, plus a category, a sequence and a
 * record key. One-way flags mark the record as processed, inserted and rationalized. The stream is
 * never stored in the map; it is read from the record key. getIdList reports the stream field id
 * first and get answers it as a fallback, which is why size counts one more than the map holds.
 * Values are added by field id or by name, both resolved through FieldCatalog, and toString
 * renders the record as an XML-like element, while two static counters track constructions and
 * finalizations.
 */
package com.adventnet.netflow.nba.data;

import com.adventnet.nba.data.FlowSequence;
import com.adventnet.nba.data.Record;
import com.adventnet.nba.data.RecordKey;
import com.adventnet.nba.meta.DataCtgyCatalog;
import com.adventnet.nba.meta.Field;
import com.adventnet.nba.meta.FieldCatalog;
import com.adventnet.nba.meta.StreamCatalog;

import java.util.HashMap;

public class Flow implements Record {

    /**
     * news rises on each construction and gcs on each finalization, so news minus gcs approximates
     * the instances not yet finalized.
     */
    public static long news = 0;
    public static long gcs = 0;

    private Long ctgy = null;
    private FlowSequence sequence = null;
    private RecordKey rkey = null;
    private HashMap valueMap = null;

    private boolean isprocessed = false;
    private boolean isinserted = false;
    private boolean isrationalized = false;
    /**
     * Free-form state value; within this class only getState reads it.
     */
    private long state = 0L;

    /**
     * Static, so one FieldCatalog lookup of the stream id serves every Flow.
     */
    private static Long stmfid = null;

    public Flow() {
        news += 1;
    }

    protected void finalize() {
        gcs += 1;
    }

    public RecordKey getRecordKey() {
        return rkey;
    }

    public void setRecordKey(RecordKey rkey) {
        this.rkey = rkey;
    }

    public FlowSequence getSeqNo() {
        return sequence;
    }

    public void setSeqNo(FlowSequence sequence) {
        this.sequence = sequence;
    }

    public Long getCtgy() {
        return ctgy;
    }

    public void setCtgy(Long ctgy) {
        this.ctgy = ctgy;
    }

    public Long getStream() {
        return getRecordKey() == null ? null : getRecordKey().getStream();
    }

    public boolean isReady() {
        return true;
    }

    /**
     * Fixed step values: process is 1, while insert and rationalize are both 2.
     */
    public long getProcess() {
        return 1L;
    }

    public long getInsert() {
        return 2L;
    }

    public long getRationalize() {
        return 2L;
    }

    public boolean isProcessed() {
        return isprocessed;
    }

    /**
     * The flags only go from false to true; no method resets them.
     */
    public void setProcessed() {
        isprocessed = true;
    }

    public boolean isInserted() {
        return isinserted;
    }

    public void setInserted() {
        isinserted = true;
    }

    public boolean isRationalized() {
        return isrationalized;
    }

    public void setRationalized() {
        isrationalized = true;
    }

    public long getState() {
        return state;
    }

    public void setState(long state) {
        this.state = state;
    }

    /**
     * Returns 0 only while valueMap is null; after clear empties the map, size returns 1.
     */
    public long size() {
        // the extra one counts the stream field, which is not kept in valueMap
        return valueMap == null ? 0L : valueMap.size() + 1;
    }

    private Long getStreamField() {
        if (stmfid != null) {
            return stmfid;
        }
        stmfid = FieldCatalog.getInstance().getId("STREAM");
        return stmfid;
    }

    public Long[] getIdList() {
        if (size() == 0L) {
            return null;
        }
        Object[] keys = valueMap.keySet().toArray();
        // Slot 0 holds the stream id and the map keys follow in HashMap order; two stored fields
        // give a three-element array.
        Long[] idList = new Long[keys.length + 1];
        idList[0] = getStreamField();
        System.arraycopy(keys, 0, idList, 1, keys.length);
        return idList;
    }

    public Object get(Long id) {
        if ((id == null) || (size() == 0L)) {
            return null;
        }
        Object value = valueMap.get(id);
        if (value != null) {
            return value;
        }
        // Reached only when the map has no value for id; since add skips null values, a stored
        // value is returned before this stream fallback.
        if (id.equals(getStreamField())) {
            return getStream();
        }
        return null;
    }

    private void add(Field field, Object value) {
        // A null value is ignored, and so is a null field, which is what happens when the catalog
        // returns no Field for the given id or name.
        if ((field == null) || (value == null)) {
            return;
        }
        // size is 0 only while valueMap is null, so this creates the map on the first add and
        // never replaces a filled one.
        if (size() == 0L) {
            valueMap = new HashMap();
        }
        // Keyed by the Field's id, so adding the same field by name and then by id overwrites one
        // entry.
        valueMap.put(field.getId(), value);
    }

    public void add(Long id, Object value) {
        add(FieldCatalog.getInstance().get(id), value);
    }

    public void add(String name, Object value) {
        add(FieldCatalog.getInstance().get(name), value);
    }

    public void remove(Long id) {
        if ((id == null) || (size() <= 0L)) {
            return;
        }
        valueMap.remove(id);

    }

    public String toString() {
        StringBuffer content = new StringBuffer();
        content.append("<Flow");
        // Category and stream are shown by their catalog names; the rationalized flag and state
        // are not included.
        content.append(" ctgy=\"" + DataCtgyCatalog.getInstance().getName(getCtgy()) + "\"");
        content.append(" stream=\"" + StreamCatalog.getInstance().getName(getStream()) + "\"");
        content.append(" isReady=\"" + isReady() + "\"");
        content.append(" isProcessed=\"" + isProcessed() + "\"");
        content.append(" isInserted=\"" + isInserted() + "\"");
        content.append(">");
        if (sequence != null) {
            content.append("   " + sequence.toString());
        }
        Long[] fidlist = getIdList();
        if (fidlist != null) {
            for (int i = 0; i < fidlist.length; i++) {
                content.append("   ");
                content.append(FieldCatalog.getInstance().getName(fidlist[i]) + "=\"" + get(fidlist[i]) + "\"");
            }
        }
        content.append("</Flow>");
        return content.toString();
    }

    public void clear() {

        // Empties the map but keeps it, so afterwards size returns 1 and getIdList yields only the
        // stream id.
        if (size() > 0L) {
            valueMap.clear();
        }
    }
}
