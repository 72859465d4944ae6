/*
 * Decides whether this node may go ahead with failover startup and reports the result only through
 * the process exit status. It exits 1 when Starter.checkShutdownListenerPort returns false, and 2
 * when HA is off or the HA check throws. It exits 4 when persistence fails to start, 3 when
 * HAImpl.standAloneMasterHealthCheck returns true, and 5 when shared folder migration fails. It
 * exits 0 after marking itom_fos.conf. System properties from system_properties.conf and
 * server.home are set before the HA check, and the database is started before the peer check and
 * the migration run.
 */
package com.adventnet.me.itom.framework.fos;

import com.adventnet.mfw.ConsoleOut;
import com.adventnet.mfw.Starter;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.start.opm.StartupHandlerUtil;
import com.zoho.mickey.ha.HAHelper;
import com.zoho.mickey.ha.HAImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class FosServerStatusCheck {

    public static void main(String[] args) throws IOException {
        if (!Starter.checkShutdownListenerPort()) {
            System.exit(1);
        }
        Boolean isFosEnabled = false;
        StartupHandlerUtil.setDefaultTempDir();
        setSystemProps();
        try {
            System.setProperty("server.home", PureUtils.rootDir);
            isFosEnabled = HAHelper.isHAEnabled();
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(2);
        }
        if (!isFosEnabled) {
            System.exit(2);
        }
        String confPath = PureUtils.rootDir + File.separator + "conf";

        try {
            // The skip flag is set only around the initialize call and is cleared after a
            // successful initialize, so later steps run without it.
            System.setProperty("skipOpmPreProcessor", "true");
            PersistenceInitializer.initialize(confPath);
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(4);
        } finally {
            System.clearProperty("skipOpmPreProcessor");
        }

        ConsoleOut.println("Going to check FOS peer status.. Please wait..");
        if (HAImpl.standAloneMasterHealthCheck()) {
            System.exit(3);
        }
        ConsoleOut.println("Going to start Shared folder migration .. Please wait..");
        if (!new SharedFolderMigrationHandler().startSharedFolderMigration()) {
            System.exit(5);
        }
        ConsoleOut.println("Shared folder migration completed");

        // The file is edited as raw lines, so matches must be exact: "sharedFolderMigration =
        // false" with spaces is not removed, and remove drops only the first copy. Example: [a=1,
        // sharedFolderMigration=false] becomes [a=1, isProductZipUpdated=true,
        // sharedFolderMigration=true].
        Path path = Paths.get(PureUtils.rootDir + File.separator + "conf" + File.separator + "itom_fos.conf");
        List<String> lines = Files.readAllLines(path);
        if (!lines.contains("isProductZipUpdated=true")) {
            lines.add("isProductZipUpdated=true");
        }
        if(lines.contains("sharedFolderMigration=false")) {
            lines.remove("sharedFolderMigration=false");
        }
        if (!lines.contains("sharedFolderMigration=true")) {
            lines.add("sharedFolderMigration=true");
        }
        Files.write(path,lines);
        System.exit(0);
    }

    /**
     * Copies every key of system_properties.conf into the JVM system properties and replaces any
     * value already set; a missing or unreadable file sets nothing.
     */
    private static void setSystemProps() {
        Properties systemProps = loadProperties(PureUtils.rootDir + File.separator + "conf" + File.separator + "system_properties.conf");
        Set<Object> keySet = systemProps.keySet();
        for (Object keyStr : keySet) {
            String key = String.valueOf(keyStr);
            System.setProperty(key, systemProps.getProperty(key));
        }
    }

    /**
     * Returns an empty Properties when the file is absent, or a partly filled one when loading
     * fails, because load errors are only printed.
     */
    private static Properties loadProperties(String fileName) {
        Properties props = new Properties();
        File propsFile = new File(fileName);
        if (propsFile.exists()) {
            try (FileInputStream fs = new FileInputStream(propsFile);) {
                props.load(fs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return props;
    }
}
