/*
 * Builds a side-by-side, row-aligned comparison of two texts. Each input (a path, a File or UTF-8
 * bytes) becomes a list of lines, and MyersDiff produces change blocks, which are sorted by
 * original start. Each block is replayed into four parallel vectors: the left text, the right text
 * and one style code per row for each side. Inserts push blank rows into the left side and deletes
 * push them into the right side, so row i of every vector describes the same aligned line. Only
 * the four vectors are rebuilt per call; the counters, diffArray and addedLinesInPrevFile keep
 * their values across calls on the same instance.
 */
package com.adventnet.ncm.diff;

import com.adventnet.ncm.diff.algorithm.MyersDiff;
import com.adventnet.ncm.diff.changes.Change;
import com.adventnet.ncm.diff.exception.DiffException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings("unchecked")
public class DiffUtil {
    private static Logger logger = Logger.getLogger(DiffUtil.class.getName());
    /**
     * Left column text: it starts as a copy of the previous lines and gains blank rows wherever
     * the right side has inserted lines.
     */
    private  Vector allLeftChanges = new Vector();
    private  Vector allRightChanges = new Vector();
    /**
     * Style code per left row, parallel to allLeftChanges: "0" marks an untouched row, "2" a
     * deleted line, "3" a changed line, and "5" goes with a blank padding row.
     */
    private  Vector leftChanges = new Vector();
    private  Vector rightChanges  = new Vector();
    /**
     * One entry per change block, holding the 1-based line where the block starts in the previous
     * text, in sorted order.
     */
    private  Vector diffArray = new Vector();
    /**
     * Blank rows already inserted into the left column by earlier blocks; adding it to an original
     * index gives that line's row in the aligned vectors.
     */
    private int addedLinesInPrevFile = 0;
    /** The number of inserted blocks between the two texts */
    private  Long addedCount = 0L;
    /** The number of changed blocks between the two texts */
    private Long modifiedCount = 0L;
    /** The number of deleted blocks between the two texts */
    private Long deletedCount = 0L;

    public Long getAddedCount(){
        return addedCount;
    }

    public Long getModifiedCount(){
        return modifiedCount;
    }

    public Long getDeletedCount(){
        return deletedCount;
    }

    public List getLeftChanges() {
        return leftChanges;
    }

    public List getRightChanges() {
        return rightChanges;
    }

    public List getDiffArray() {
        return diffArray;
    }

    public List getAllLeftChanges() {
        return allLeftChanges;
    }

    public List getAllRightChanges() {
        return allRightChanges;
    }

    /**
     * Both paths go through readFileGetLineList, which throws IOException for any file outside the
     * tftp_files folder.
     */
    public void doDiff(String previousFileStr,String currentFileStr) throws IOException {
        File previousFile=new File(previousFileStr);
        File currentFile=new File(currentFileStr);
        List<String> previousFileLineList = readFileGetLineList(previousFile);
        List<String> currentFileLineList = readFileGetLineList(currentFile);
        doDiff(previousFileLineList, currentFileLineList);
    }

    public void doDiff(File previousFile,File currentFile) throws IOException {
        List<String> previousFileLineList = readFileGetLineList(previousFile);
        List<String> currentFileLineList = readFileGetLineList(currentFile);
        doDiff(previousFileLineList, currentFileLineList);
    }

    /**
     * Bytes are decoded as UTF-8; a read failure is logged and yields only the lines read so far,
     * so no IOException escapes from decoding.
     */
    public void doDiff(byte[] previousFileByteArr, byte[] currentFileByteArr) throws IOException
    {
        List previousFileLineList = getFileLineListfromByteArray(previousFileByteArr);
        List currentFileLineList = getFileLineListfromByteArray(currentFileByteArr);
        doDiff(previousFileLineList, currentFileLineList);
    }

    /**
     * Copies the inputs so that the row insertions in constructDiff never change the caller's
     * lists; every row starts with style "0".
     */
    private void initializeVectors(List file1, List file2) throws IOException
    {
        allLeftChanges = new Vector(file1);
        allRightChanges = new Vector(file2);

        leftChanges = new Vector(Collections.nCopies(allLeftChanges.size(), "0"));
        rightChanges = new Vector(Collections.nCopies(allRightChanges.size(), "0"));
    }

    public void doDiff(List<String> previousFileLineList, List<String> currentFileLineList) throws IOException
    {
        // Must run before any block is applied, because constructDiff indexes straight into these
        // vectors.
        initializeVectors(previousFileLineList, currentFileLineList);
        MyersDiff<String> diffAlgorithm = new MyersDiff<>();
        try
        {
            List<Change> changeList =  diffAlgorithm.diff(previousFileLineList, currentFileLineList);
            // Blocks must be applied top to bottom, because the row offset in addedLinesInPrevFile
            // only counts insertions made above the current block.
            Collections.sort(changeList,Comparator.comparing(c->c.startOriginal)); //No I18N

            for (final Change change : changeList) {
                List prevLineList = null;
                List currLineList = null;
                int index = change.startOriginal + addedLinesInPrevFile;
 				switch (change.deltaType) {
                    case DELETE:
                        deletedCount++;
                        diffArray.add(change.startOriginal+1);
                       
                        // Copied out of subList so the later vector edits work on a standalone
                        // list.
                        List delPrevLineList = new ArrayList(previousFileLineList.subList(change.startOriginal, change.endOriginal));
                        int delStartPtr = index;
                        for(int i=0;i<delPrevLineList.size();i++)
                        {
                            // Each deleted line overwrites its own left row and gets a blank row
                            // added on the right. The left rows do not move, so the offset stays
                            // the same. Example: [a,b,c] against [a,c] turns the right side [a,c]
                            // into [a,"",c].
                            constructDiff(delStartPtr + i,  (String)delPrevLineList.get(i), "2", "", "5", "DELETE");
                        }
                        break;
                    case INSERT:
                        addedCount++;
                        diffArray.add(change.startOriginal+1);
                        List insCurrLineList = new ArrayList(currentFileLineList.subList(change.startRevised, change.endRevised));
                        int insStartPtr = index;
                        for(int i=0;i<insCurrLineList.size();i++)
                        {
                            constructDiff(insStartPtr + i,  "", "5", (String)insCurrLineList.get(i), "1", "INSERT");
                            // Each blank row added on the left pushes every later left row down by
                            // one.
                            addedLinesInPrevFile++;
                        }
                        break;
                    case CHANGE:
                        modifiedCount++;
                        // A block counts once here, whatever the sizes of its two sides.
                        diffArray.add(change.startOriginal+1);
                       
                        List chanPrevLineList = new ArrayList(previousFileLineList.subList(change.startOriginal, change.endOriginal));
                        List chanCurrLineList = new ArrayList(currentFileLineList.subList(change.startRevised, change.endRevised));
                        int changePrev = chanPrevLineList.size();
                        int changeCurr = chanCurrLineList.size();

                        int changeCounter = index;
                        // With equal sizes the lines pair one to one and overwrite rows in place,
                        // so neither side grows.
                        if(changePrev == changeCurr)
                        {
                            for(int i=0;i<changeCurr;i++)
                            {
                                constructDiff(changeCounter + i, (String)chanPrevLineList.get(i), "3", (String)chanCurrLineList.get(i), "3", "CHANGE");
                            }
                        }
                        else
                        {
                            // Extra current lines are padded like an insert. Example: 2 old and 3
                            // new lines give rows 0–1 as CHANGE and row 2 as a blank left row,
                            // which raises the offset by 1.
                            if(changePrev < changeCurr)
                            {
                                for(int i=0;i<changeCurr;i++)
                                {
                                    if(i < changePrev)
                                    {
                                        constructDiff(changeCounter + i, (String)chanPrevLineList.get(i), "3", (String)chanCurrLineList.get(i), "3", "CHANGE");
                                    }
                                    else
                                    {
                                        constructDiff(changeCounter + i, "", "5", (String)chanCurrLineList.get(i), "1", "INSERT");
                                        addedLinesInPrevFile++;
                                    }
                                }
                            }
                            else
                            {
                                // Extra previous lines are padded like a delete: the right side
                                // gets blank rows and the offset is not changed.
                                for(int i=0;i<changePrev;i++)
                                {
                                    if(i < changeCurr)
                                    {
                                        constructDiff(changeCounter + i, (String)chanPrevLineList.get(i), "3", (String)chanCurrLineList.get(i), "3", "CHANGE");
                                    }
                                    else
                                    {
                                        constructDiff(changeCounter + i, (String)chanPrevLineList.get(i), "2", "", "5", "DELETE");
                                    }
                                }
                            }
                        }
                        break;
                }
            }
        }
        catch (DiffException e)
        {
            // The failure is only logged, so the vectors and counters keep whatever the blocks
            // before it had already written.
            logger.log(Level.SEVERE, "Exception while creating diff list", e); //No I18N
        }
    }

    /**
     * Writes one aligned row. "add" inserts a new row on the side that is being padded, and "set"
     * overwrites the row that already holds that side's line. A mode matching none of the names
     * leaves the vectors unchanged.
     */
    private void constructDiff(int index, String previousLine, String previousStyle, String currentLine, String currentStyle, String mode)
    {
        if("INSERT".equalsIgnoreCase(mode) || "RIGHT_CHANGE".equalsIgnoreCase(mode))
        {
            allLeftChanges.add(index, previousLine);
            leftChanges.add(index, previousStyle);
            allRightChanges.set(index, currentLine);
            rightChanges.set(index, currentStyle);
        }
        else if("DELETE".equalsIgnoreCase(mode) || "LEFT_CHANGE".equalsIgnoreCase(mode))
        {
            allLeftChanges.set(index, previousLine);
            leftChanges.set(index, previousStyle);
            allRightChanges.add(index, currentLine);
            rightChanges.add(index, currentStyle);
        }
        else if("CHANGE".equalsIgnoreCase(mode))
        {
            allLeftChanges.set(index, previousLine);
            leftChanges.set(index, previousStyle);
            allRightChanges.set(index, currentLine);
            rightChanges.set(index, currentStyle);
        }
    }

    private List getFileLineListfromByteArray(byte[] fileContentByteArr) throws IOException
    {
        List<String> lines = new ArrayList<>();
        try
        {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(fileContentByteArr);
            BufferedReader reader = new BufferedReader(new InputStreamReader(byteArrayInputStream, StandardCharsets.UTF_8));
            String line;
            // readLine drops line terminators, and text ending in a newline produces no trailing
            // empty line.
            while ((line = reader.readLine()) != null)
            {
                lines.add(line);
            }
        }
        catch(Exception e)
        {
            // A read failure still returns the partial list instead of throwing.
            logger.log(Level.SEVERE, "Exception in getFileLineListfromByteArray while converting byte to list",e);
        }
        return lines;
    }

    private List<String> readFileGetLineList(File file) throws IOException 
	{
        // The canonical path resolves ".." and links, so the prefix test compares the file's real
        // location against the tftp_files folder under the server.dir property.
        String path = file.getCanonicalPath();
        String basePath = System.getProperty("server.dir") + File.separator + "tftp_files" + File.separator; //No I18N
        if(path == null || !path.startsWith(basePath) || path.contains("..")) {
            throw new IOException("Exception while reading file from Invalid Path");
        }
        // readAllLines decodes the file as UTF-8 and throws on bytes that are not valid UTF-8.
        return Files.readAllLines(file.toPath());
    }
}
