/*
 * Gathers string keys and enums for ITOM elements, relationships, modules and applications. Ten of
 * the string constants hold exactly their own identifier as text, and four org filter keys map to
 * short names ending in Map. ITOMRelationshipType is the only type with behaviour: each constant
 * carries a display label, and two static lookups turn either a label or a constant name back into
 * a constant. Both lookups throw IllegalArgumentException when nothing matches. The other enums
 * are bare constant lists with no fields or methods.
 */
package com.adventnet.me.opmanager.service.tpiservice.constants;

public class RDBConstants {

    /**
     * Each of these ten strings equals its constant's identifier, but the two are separate, so
     * renaming the Java constant leaves the stored text unchanged.
     */
    public static final String ITOM_ELEMENT_TYPE = "ITOM_ELEMENT_TYPE";
    public static final String ITOM_ELEMENT_IDENTIFIER = "ITOM_ELEMENT_IDENTIFIER";
    public static final String ITOM_ELEMENTS = "ITOM_ELEMENTS";
    public static final String ITOM_ELEMENT_DETAILS = "ITOM_ELEMENT_DETAILS";
    public static final String ITOM_APPLICATIONS = "ITOM_APPLICATIONS";
    public static final String ITOM_RELATIONSHIPS = "ITOM_RELATIONSHIPS";
    public static final String RELATIONSHIP_TYPE = "RELATIONSHIP_TYPE";
    public static final String RELATIONSHIP_MODULES = "RELATIONSHIP_MODULES";
    public static final String ITOM_RELATIONSHIP_MODULEMAPPING = "ITOM_RELATIONSHIP_MODULEMAPPING";
    public static final String ITOM_ELEMENT_RESOURCE_MAPPER = "ITOM_ELEMENT_RESOURCE_MAPPER";
    /**
     * Unlike the names above, the four org filter keys use short camel-case strings that differ
     * from their constant names.
     */
    public static final String ORG_FILTER_LAYER2 = "layer2Map";
    public static final String ORG_FILTER_VM = "vmMap";
    public static final String ORG_FILTER_APM = "apmMap";
    public static final String ORG_FILTER_SPM = "spmMap";

    /**
     * ITOM_APM_ADDM through ITOM_APM_PARENT_CHILD_MAPPER also appear in ITOMAPMModule, but the two
     * enums are separate types, so their constants never compare equal and converting between them
     * has to go through name() and valueOf.
     */
    public enum ITOMModule {
        ITOM_OPM_UPLINK, ITOM_OPM_ACI, ITOM_OPM_LAYER2, ITOM_OPM_BVIEW, ITOM_OPM_MERAKI, ITOM_OPM_WLC,
        ITOM_OPM_STORAGE, ITOM_OPM_VIRTUALIZATION_VMWARE, ITOM_OPM_VIRTUALIZATION_HYPERV,
        ITOM_OPM_VIRTUALIZATION_XEN, ITOM_OPM_VIRTUALIZATION_NUTANIX, ITOM_APM_MONITORS, ITOM_OPU_IPAM,
        ITOM_OPU_SPM, ITOM_APM_ADDM, ITOM_APM_DEPENDENT_DEVICES, ITOM_APM_CONF_APPS, ITOM_APM_PARENT_CHILD_MAPPER
    }

    /**
     * Holds the same four names as the tail of ITOMModule, so ITOMModule.valueOf(x.name())
     * succeeds for every constant here; the trailing comma before the brace is legal Java and adds
     * no constant.
     */
    public enum ITOMAPMModule {
        ITOM_APM_ADDM, ITOM_APM_DEPENDENT_DEVICES, ITOM_APM_CONF_APPS, ITOM_APM_PARENT_CHILD_MAPPER,
    }

    /**
     * Enum.valueOf needs the exact upper-case spelling, such as APM_MONITORS, and throws
     * IllegalArgumentException for anything else.
     */
    public enum ITOMElementType {
        DEVICE, SSID, DATASTORE, CLIENTS, INTERFACE, APM_MONITORS
    }

    /**
     * Most constants come in adjacent pairs of a relation and its reverse, such as Uses ("Uses")
     * and UsedBy ("Used by"); ConnectedTo and ExchangesDataWith sit side by side but neither label
     * is the reverse of the other. Each label differs from its constant name only by spaces and
     * letter case.
     */
    public enum ITOMRelationshipType {
        Hosts("Hosts"),
        HostedOn("Hosted on"),
        Uses("Uses"),
        UsedBy("Used by"),
        ConnectedTo("Connected to"),
        ExchangesDataWith("Exchanges data with"),
        Contains("Contains"),
        ContainedBy("Contained by"),
        Clusters("Clusters"),
        ClusteredBy("Clustered by"),
        Virtualizes("Virtualizes"),
        VirtualizedBy("Virtualized by"),
        Manages("Manages"),
        ManagedBy("Managed by"),
        Runs("Runs"),
        RunsOn("Runs on"),
        DependsOn("Depends on"),
        DependedOnBy("Depended on by");
        
        /**
         * Label that fromDisplayName compares against; set once by the constructor and never
         * reassigned.
         */
        private final String displayName;

        ITOMRelationshipType(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }

        /**
         * Returns the first constant in declaration order whose label equals the argument exactly,
         * case and spaces included: "Hosted on" gives HostedOn, while "hosted on" or "HostedOn"
         * reach the throw. A null argument never matches, because String.equals(null) is false, so
         * it throws as well.
         */
        public static ITOMRelationshipType fromDisplayName(String displayName) {
            // values() returns a new copy of the array on every call, so each lookup costs one
            // copy plus up to eighteen comparisons.
            for (ITOMRelationshipType type : ITOMRelationshipType.values()) {
                if (type.getDisplayName().equals(displayName)) {
                    return type;
                }
            }
            // The message embeds the input as given, so a null argument appears as the text
            // "null".
            throw new IllegalArgumentException("Unknown relationship display name: " + displayName);
        }

        /**
         * Returns the enum constant with case-insensitive lookup by name. Use only for matching the
         * enum value itself (e.g. "ConnectedTo"), not the display name.
         */
        public static ITOMRelationshipType fromName(String name) {
            // This runs before the loop so that name.trim() below cannot be reached with null; a
            // string of only whitespace is rejected here too, since it trims to empty.
            if (name == null || name.trim().isEmpty()) {
                throw new IllegalArgumentException("Name cannot be null or empty");
            }

            // Compares against constant names, not labels, ignoring case after trimming: "
            // connectedto " gives ConnectedTo, but "Connected to" fails because of its inner
            // space.
            for (ITOMRelationshipType type : ITOMRelationshipType.values()) {
                if (type.name().equalsIgnoreCase(name.trim())) {
                    return type;
                }
            }
            // The message shows the argument untrimmed, surrounding spaces included.
            throw new IllegalArgumentException("No enum constant with name " + name);
        }
    }

    /**
     * Five bare constants; appending a new one keeps the ordinal() of existing ones, while
     * inserting or reordering shifts it for every later constant.
     */
    public enum ITOMApplication {
        OPM, APM, OPU, NCM, NFA
    }

    /**
     * Names mix several styles, so Enum.valueOf needs the exact form: "JBoss_Server" and
     * "IIS_Server" keep their underscores, and "VMwareHost" differs in case from
     * "VMWareConnectionBroker". No case-insensitive helper like ITOMRelationshipType.fromName
     * exists for this enum.
     */
    public enum ElementCategory {
        Server,
        Switch,
        Wireless,
        VMwareHost,
        VMwareVM,
        VMwarevCenter,
        HyperVHost,
        HyperVVM,
        XenHost,
        XenVM,
        XenPool,
        NutanixCluster,
        NutanixHost,
        NutanixVM,
        Router,
        DomainController,
        LoadBalancer,
        WANAccelerator,
        UPS,
        Printer,
        Unknown,
        Storage,
        RAID,
        FCSwitch,
        TapeLibrary,
        PDU,
        UCS,
        WirelessLANController,
        WirelessAccessPoint,
        IPMI,
        MerakiController,
        MerakiSecurity,
        MerakiSwitch,
        MerakiRadio,
        MerakiVision,
        MerakiCellularGateway,
        SDN,
        IoT,
        Containers,
        /**
         * Unknown and Unknown_SPM are separate constants, so a lookup of one never yields the
         * other.
         */
        Unknown_SPM,
        Desktop,
        OracleVMServer,
        RHEVHost,
        AmazonNetworkLoadBalancer,
        AzureTrafficManagerProfile,
        AzureApplicationGateway,
        AzureFirewall,
        AzureNetworkInterface,
        AzureVNetGateway,
        WindowsCluster,
        GlassFish,
        JBoss_Server,
        JavaRuntime,
        OracleAppServer,
        ApacheTomcatServer,
        WebLogicServer,
        WebSphereServer,
        ApacheGeronimo,
        ApacheServer,
        IIS_Server,
        Nginx,
        ME_ADMP,
        ME_SDP,
        Web_server,
        ME_OPM,
        PHP_web_server,
        Mail_server,
        DB2_db_server,
        IBMi_DB2,
        Cassandra,
        Couchbase,
        Hbase,
        MongoDB,
        MSSQL,
        MySQL,
        OracleDBServer,
        OracleNoSQLServer,
        OraclePDB,
        PostgreSQL,
        SybaseDBServer,
        SybaseReplicationServer,
        AmazonRDS,
        AmazonDynamoDB,
        AzureSQL,
        AzureSQLManagedInstance,
        OracleCloudAutonomousDatabase,
        Informix,
        Memcached,
        Redis,
        SapHana,
        MaxDB,
        SQLAnywhere,
        Neo4j,
        DamengDB,
        NginxPlus,
        HAProxy,
        WebService,
        ApacheKafka,
        IBMWebsphereMQ,
        IBMWebsphereMB,
        MicrosoftBizTalkServer,
        Microsoft_MQ,
        OracleTuxedo,
        RabbitMQ,
        MSOfficeSharePointServer,
        ExchangeServer,
        Docker,
        KVMHost,
        VMWareConnectionBroker,
        Kubernetes,
        OpenShift,
        AmazonECS,
        AmazonEKS,
        AzureKubernetesService,
        GoogleKubernetesEngine,
        SAPServer,
        SAPBusinessOne,
        MicrosoftDynamicsCRM,
        OracleHTTPServer,
        ApacheSparkMaster,
        SilverStream,
        Resin,
        IBMHTTPServer,
        ApacheSparkWorker,
        ApacheZookeeper,
        Istio,
        LDAPServer,
        NetworkPolicyServer,
        DNS,
        JMXApplication,
        TELNET,
        SNMP,
        UDPPort,
        ApacheSolr,
        ElasticSearchCluster,
        ElasticSearchNode,
        SSLCertificate,
        ApacheActiveMQ,
        WEBLOGICIntegration,
        LyncServer,
        KVM_VM,
        AmazonEC2Instance,
        AzureDNSZone,
        AzurePrivateDNSZone,
        AzureFrontDoorAndCDNProfile,
        AzureNetworkWatcherConnection,
        AzureConnection,
        AzurePublicIPAddress,
        AzureExpressRouteCircuit,
        OVMVirtualMachine,
        RHEVVirtualMachine,
        AWS_Account,
        AmazonApplicationLoadBalancer,
        Amazon_SQS,
        Azure_Account,
        AzureVirtualMachine,
        AzureStorageAccount,
        AzureLoadBalancer,
        OpenStack,
        Office365_Account,
        GCP_Account,
        GoogleCloudStorage,
        GoogleComputeEngine,
        GoogleCloudFilestore,
        OracleCloud,
        OracleCloudStorage,
        OracleCloud_VM,
        XenApp,
        AzureARMServiceBus,
        CitrixVirtualAppsAndDesktop,
        AWS_lambda,
        ElasticBeanstalk,
        SiebelEnterpriseServer,
        SAP_CCMS,
        OracleEBS,
        MSDynamicsAX,
        Firewall,
        SAPASJava,
        APMInsight,
        AzureAppService,
        AzureCosmosDB,
        AzureFunctions,
        AzureMariaDBServer,
        AzureMySQLServer,
        AzurePostgreSQLServer,
        AzurePremiumStorageAccount,
        AzureRedisCache,
        AzureSynapseAnalytics,
        AzureVirtualNetwork,
        AzureVMScaleSets,
        CiscoUCS,
        Nutanix,
        DockerContainer,
        JettyServer,
        ActiveDirectory,
        DotNet,
        Service,
        AzureAppPlan,
        AzureContainerInstance,
        AzureContainerRegistry,
        AzureEventHubCluster,
        AzureEventHubNamespace,
        AzureKeyVaultManagedHSM,
        AzureKeyVaults,
        AzureLogicAppConsumption,
        AzureLogicAppStandard,
        AzureSQLElasticPool,
        AzureStorageSyncService,
        CephStorage,
        AS400,
        OracleCoherence,
        Hadoop,
        Hazelcast,
        OracleRAC,
        AmazonCloudFront,
        Kingbase,
        AmazonElasticFileSystem,
        AzureContainerApp,
        AzureRecoveryServiceVault,
        AzureBackupVault,
        AzureBastion,
        AzurePrivateLinkService,
        AzureRelay,
        /**
         * The trailing comma is legal and declares nothing more; new categories can be appended
         * after it without touching earlier ordinals.
         */
        AzurePrivateEndpoint,
    }

    /**
     * Bare identifier kinds with no fields or lookup helpers; matching is left to name() and
     * valueOf, which are case-sensitive, so "Hostname_sep_Port" is found but "hostname_sep_port"
     * throws IllegalArgumentException.
     */
    public enum UniqueIdentifier {
        MACADDRESS,
        UUID,
        IPAddress,
        Serial_Number,
        Organisation_ID,
        Not_Identified,
        Hostname,
        Hostname_sep_Port,
        Hostname_sep_Version_sep_ServerRole,
        UUID_INSTANCE_UUID,
        Load_balancer_ARN,
        Azure_Traffic_Manager_Profile_ID,
        Azure_Application_Gateway_ID,
        Azure_Firewall_ID,
        Azure_Network_Interface_ID,
        Azure_Virtual_Network_Gateway_ID,
        Hostname_sep_Port_sep_Instancename,
        Instance_ID_sep_Region,
        Region_Name_sep_TableName,
        DBServer_sep_Database_Name,
        Instance_ID,
        Database_OCID,
        Hostname_sep_Port_sep_Database,
        Hostname_sep_Port_sep_WSDL_Path,
        Hostname_sep_Version,
        ClusterArn_sep_Region_Code,
        ClusterArn_sep_Region,
        ClusterID,
        Hostname_sep_System_number_sep_LogonClient,
        WorkerId,
        Hostname_sep_Username,
        Hostname_sep_Port_sep_Command,
        Domain_sep_Port,
        Azure_DNS_Zone_ID,
        Azure_Private_DNS_Zone_ID,
        Azure_Front_Door_and_CDN_Profile_ID,
        Azure_Network_Watcher_Connection_ID,
        Azure_Connection_ID,
        Azure_Public_IP_Address_ID,
        Azure_ExpressRoute_Circuit_ID,
        Account_ID,
        Queue_name_sep_RegionName,
        Subscription_Id,
        Virtual_Machine_Name_sep_Resource_Group_Name,
        Resource_ID,
        Load_balancer_ID,
        URL_sep_Tenant_Name,
        Tenant_ID_sep_Tenant_Name,
        Project_ID,
        Bucket_Name,
        InstanceName_sep_InstanceID,
        InstanceName,
        Tenancy_OCID,
        Bucket_Name_sep_Region,
        InstanceOCID,
        Name_space_sep_Namespace_ResourceGroup,
        FunctionARN_sep_RegionName,
        Region_sep_EnvironmentId,
        Hostname_sep_Installation_Directory,
        Hostname_sep_System_number_sep_Monitor_Set,
        Hostname_sep_Port_sep_ClusterID,
        Hostname_sep_Port_sep_Type,
        Azure_App_Service_ID,
        Azure_Cosmos_DB_ID,
        Azure_Functions_ID,
        Azure_MariaDB_Server_ID,
        Azure_MySQL_Server_ID,
        Azure_PostgreSQL_Server_ID,
        Storage_Resource_ID,
        Azure_Redis_Cache_ID,
        Azure_Synapse_Analytics_ID,
        Azure_Virtual_Network_ID,
        Azure_VM_Scale_Sets_ID,
        /**
         * ID is its own constant, distinct from UUID, Instance_ID and ClusterID, and each needs
         * its exact spelling to be found by valueOf.
         */
        ID,
        Azure_App_Plan_ID,
        Azure_Container_Instance_ID,
        Azure_Container_Registry_ID,
        Azure_Event_Hub_Cluster_ID,
        Azure_Event_Hub_Namespace_ID,
        Azure_Key_Vault_Managed_HSM_ID,
        Azure_Key_Vault_ID,
        Azure_Logic_App_Consumption_ID,
        Azure_Logic_App_Standard_ID,
        Azure_SQL_Elastic_Pool_ID,
        Azure_Sync_Storage_Service_ID,
        NameNodeHost_sep_NameNodeWebPort,
        Amazon_CloudFront_ARN, //Cloudfront
        Amazon_Elastic_File_System_ARN, //Elastic File System
        Azure_Container_App_ID,
        Azure_Recovery_Service_Vault_ID,
        Azure_Backup_Vault_ID,
        Azure_Bastion_ID,
        Azure_Private_Link_Service_ID,
        Azure_Relay_ID,
        Azure_Private_Endpoint_ID,
        /**
         * The last constant has no trailing comma; appending after it keeps the ordinals of all
         * earlier constants, while inserting in the middle shifts them.
         */
        Cluster_Name_sep_Location
    }
}
