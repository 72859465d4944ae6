/*
 * Runs a full backup and restore through ITOMPostgresBackupHandler and ITOMPostgresRestoreHandler
 * against a scratch PostgreSQL database. setUp creates a temporary server home and writes a
 * database_params.conf that names a per-process database. It then creates that database with
 * createdb as the postgres OS user and initializes RelationalAPI from the conf folder. The test
 * writes a row and polling.conf, backs up, checks the archive entries and the sidecar properties
 * file, changes both, restores, and expects the earlier row value and file contents back. tearDown
 * drops the database and deletes the home folder.
 */
package com.adventnet.me.itom.framework.schedulebkp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.adapter.BackupDBParams;
import com.adventnet.db.api.RelationalAPI;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.zip.ZipFile;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** A full backup of a scratch database through the product's handler, then a restore of it after a change. */
public class ITOMPostgresBackupRestoreTest {

    /**
     * The process id in the name keeps concurrent runs on one PostgreSQL server from sharing a
     * database.
     */
    private static final String DB = "bkp_test_" + ProcessHandle.current().pid();
    private static File root;

    @BeforeClass
    public static void setUp() throws Exception {
        root = Files.createTempDirectory("bkp_root").toFile();
        // the server home of this run (read once, before the product classes load)
        System.setProperty("server.home", root.getPath());
        File conf = new File(root, "conf");
        // mkdirs also creates conf itself, so the files below can be written into both folders.
        new File(conf, "OpManager").mkdirs();
        // The url names DB, so RelationalAPI connects to the scratch database rather than to an
        // existing one.
        Files.writeString(new File(conf, "database_params.conf").toPath(),
            "url=jdbc:postgresql://localhost:5432/" + DB + "\nusername=nmsuser\npassword=nmspass\n"
            + "drivername=org.postgresql.Driver\nDBName=postgres\ndbServerName=postgres\nStartDBServer=false\n");
        Files.writeString(new File(conf, "OpManager/data-dictionary.xml").toPath(), "<data-dictionary/>");
        // At backup time the file holds interval=5; after the backup it is overwritten with
        // interval=1, and the restore must bring interval=5 back.
        Files.writeString(new File(conf, "polling.conf").toPath(), "interval=5\n");
        // run requires exit status 0, so setUp fails at once if runuser or createdb fails, for
        // example when the database already exists.
        run("runuser", "-u", "postgres", "--", "createdb", "-O", "nmsuser", DB);
        RelationalAPI.initialize(conf.getPath());
    }

    @AfterClass
    public static void tearDown() throws Exception {
        // --if-exists lets teardown pass when setup stopped before createdb; --force ends sessions
        // still open on the database.
        run("runuser", "-u", "postgres", "--", "dropdb", "--force", "--if-exists", DB);
        org.apache.commons.io.FileUtils.deleteDirectory(root);
    }

    @Test
    public void backupThenRestoreBringsBackDataAndSettings() throws Exception {
        // One row with v='before' is the data the restore must bring back.
        sql("CREATE TABLE bkp_probe (id INT PRIMARY KEY, v TEXT)", "INSERT INTO bkp_probe VALUES (1, 'before')");
        File folder = new File(root, "backups");
        folder.mkdirs();
        BackupDBParams params = new BackupDBParams();
        params.backupFolder = folder.getPath();
        params.zipFileName = "full_1";
        // The backup is expected to write <zipFileName>.ezip and <zipFileName>.properties into
        // backupFolder, as the checks below read them.
        new ITOMPostgresBackupHandler().doBackup(params, new ITOMBackupRestoreSanityChecker());

        File zip = new File(folder, "full_1.ezip");
        // Inside the archive every entry sits under a folder named after the zip, with
        // polling.conf under conf/OPMFiles/conf.
        try (ZipFile zf = new ZipFile(zip)) {
            assertNotNull(zf.getEntry("full_1/index.props"));
            assertNotNull(zf.getEntry("full_1/conf/OPMFiles/Backuprestore.properties"));
            assertNotNull(zf.getEntry("full_1/conf/OPMFiles/conf/polling.conf"));
        }
        assertTrue(new File(folder, "full_1.properties").exists());

        // Both the row and polling.conf change after the backup, so the later assertions pass only
        // if the restore overwrote them.
        sql("UPDATE bkp_probe SET v = 'after'");
        Files.writeString(new File(root, "conf/polling.conf").toPath(), "interval=1\n");

        new ITOMPostgresRestoreHandler().doRestore(zip.getPath(), null, new ITOMBackupRestoreSanityChecker());

        // Reads the row back over a new connection from RelationalAPI after the restore.
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
             ResultSet rs = st.executeQuery("SELECT v FROM bkp_probe WHERE id = 1")) {
            assertTrue(rs.next());
            assertEquals("before", rs.getString(1));
        }
        assertEquals("interval=5\n", Files.readString(new File(root, "conf/polling.conf").toPath(), StandardCharsets.UTF_8));
    }

    /**
     * Runs the statements in order on one connection and statement; the first failure throws and
     * skips the rest.
     */
    private static void sql(String... statements) throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
            for (String s : statements) {
                st.execute(s);
            }
        }
    }

    private static void run(String... cmd) throws Exception {
        // Runs from / with this process's stdout and stderr, and requires exit status 0.
        Process p = new ProcessBuilder(cmd).directory(new File("/")).inheritIO().start();
        assertEquals(0, p.waitFor());
    }
}
