/*
 * Checks DiffUtil's line diff of two configuration texts. It covers the added, modified and
 * deleted counts, the two side-by-side line lists padded with empty strings so their rows align,
 * and the per-row change codes. The last test checks that the path-based doDiff reads files under
 * the tftp_files folder of server.dir and throws IOException for a file outside it.
 */
package com.adventnet.ncm.diff;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class DiffUtilTest {

    /**
     * The byte-array form of doDiff takes UTF-8 bytes.
     */
    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void changedAndAddedLinesAreCountedAndAligned() throws Exception {
        DiffUtil diff = new DiffUtil();
        // The right side changes the address line and appends an ntp line, so one modification and
        // one addition are expected.
        diff.doDiff(bytes("hostname r1\ninterface e0\n ip address 10.0.0.1\n!\n"), bytes("hostname r1\ninterface e0\n ip address 10.0.0.2\n!\nntp server 127.0.0.1\n"));

        assertEquals(Long.valueOf(1), diff.getModifiedCount());
        assertEquals(Long.valueOf(1), diff.getAddedCount());
        assertEquals(Long.valueOf(0), diff.getDeletedCount());
        // The left list gets an empty string opposite the added line, so both lists have five
        // rows.
        assertEquals(Arrays.asList("hostname r1", "interface e0", " ip address 10.0.0.1", "!", ""), diff.getAllLeftChanges());
        assertEquals(Arrays.asList("hostname r1", "interface e0", " ip address 10.0.0.2", "!", "ntp server 127.0.0.1"), diff.getAllRightChanges());
        // Equal rows are coded 0 and the changed row 3. The added row is coded 5 on the left and 1
        // on the right.
        assertEquals(Arrays.asList("0", "0", "3", "0", "5"), diff.getLeftChanges());
        assertEquals(Arrays.asList("0", "0", "3", "0", "1"), diff.getRightChanges());
    }

    @Test
    public void removedLinesGetPaddingOnTheRight() throws Exception {
        DiffUtil diff = new DiffUtil();
        diff.doDiff(bytes("a\nb\nc\n"), bytes("a\nc\n"));

        assertEquals(Long.valueOf(1), diff.getDeletedCount());
        assertEquals(Arrays.asList("a", "b", "c"), diff.getAllLeftChanges());
        assertEquals(Arrays.asList("a", "", "c"), diff.getAllRightChanges());
        // Deleting b puts an empty string at row 2 on the right and code 2 on the left.
        // getDiffArray holds a single entry, 2, for the one changed row.
        assertEquals(Arrays.asList("0", "2", "0"), diff.getLeftChanges());
        assertEquals(Arrays.asList(2), diff.getDiffArray());
    }

    @Test
    public void equalTextsHaveNoChanges() throws Exception {
        DiffUtil diff = new DiffUtil();
        diff.doDiff(bytes("a\nb\n"), bytes("a\nb\n"));

        assertEquals(Long.valueOf(0), diff.getAddedCount());
        assertEquals(Long.valueOf(0), diff.getModifiedCount());
        assertEquals(Long.valueOf(0), diff.getDeletedCount());
        // With identical input every count is zero and getDiffArray is empty.
        assertEquals(0, diff.getDiffArray().size());
    }

    @Test
    public void filesOutsideTheTransferFolderAreRefused() throws Exception {
        // tftp_files sits directly under a temporary directory, and server.dir is set to that
        // directory's canonical path.
        File dir = Files.createTempDirectory("ncmdiff").toFile();
        File tftp = new File(dir, "tftp_files");
        tftp.mkdirs();
        File inside = new File(tftp, "r1.cfg");
        Files.write(inside.toPath(), bytes("a\n"));
        File outside = new File(dir, "other.cfg");
        Files.write(outside.toPath(), bytes("b\n"));
        String old = System.getProperty("server.dir");
        System.setProperty("server.dir", dir.getCanonicalPath());
        try {
            DiffUtil diff = new DiffUtil();
            // A file inside tftp_files compared with itself is read without error and shows no
            // modification.
            diff.doDiff(inside.getPath(), inside.getPath());
            assertEquals(Long.valueOf(0), diff.getModifiedCount());
            try {
                // A file beside tftp_files, inside server.dir but outside the folder, must raise
                // IOException.
                new DiffUtil().doDiff(inside.getPath(), outside.getPath());
                org.junit.Assert.fail("a file outside tftp_files was read");
            } catch (IOException expected) {
            }
        } finally {
            // server.dir is restored, or cleared if it was unset, so later tests see its earlier
            // value.
            if (old == null) {
                System.clearProperty("server.dir");
            } else {
                System.setProperty("server.dir", old);
            }
        }
    }
}
