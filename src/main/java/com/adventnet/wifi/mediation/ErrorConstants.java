/*
 * Integer error codes, grouped by area, for bean validation and Access Point configuration; the
 * interface holds only constants, so a class can implement it to use the names unqualified. The
 * groups are not contiguous ranges: SSID and encryption codes interleave between 120 and 135, so a
 * range check cannot tell a code's group.
 */
package com.adventnet.wifi.mediation;

/**
 * Error codes raised while validating the bean attributes
 * and configuring the Access Point.
 *
 * @see ConfigResult
 */
public interface ErrorConstants {

    /**
     * Zero is also the value of ConfigResult.SUCCESS, so these codes must not be read as
     * ConfigResult status codes.
     */
    public int INVALID_INPUT = 0;
    public int INVALID_ALLOWED_MAC = 1; // Invalid allowed Mac Address.
    public int INVALID_DISALLOWED_MAC = 2; // Invalid disallowed Mac Address.

    // Radio Configuration Relative errorCodes
    public int INVALID_RADIO_MODE = 140;
    public int INVALID_RTSTHRESHOLD = 141;
    public int INVALID_RTSRETRIES = 142;
    public int INVALID_BEACONPERIOD = 143;
    public int INVALID_DATARETRIES = 144;
    public int INVALID_FRAGMENTATION_THRESHOLD = 145;
    public int INVALID_RADIO_PREAMBLE = 146;
    public int INVALID_RECEIVE_ANTENNA = 147;
    public int INVALID_TRANSMIT_ANTENNA=148;
    public int INVALID_RADIO_A_TRANSMITPOWER=149;
    public int INVALID_RADIO_BG_TRANSMITPOWER=150;
    public int INVALID_CHANNEL=151;

    //Radius Error Codes
    public int INVALID_SECRETKEY= 160;
    public int INVALID_AUTH_PORT= 161;
    public int INVALID_ACCOUNTING_PORT = 162;
    public int INVALID_RADIUS_RETRIES = 163;
    public int INVALID_RADIUS_TIMEOUT = 164;
    public int INVALID_RADIUS_HOST=165;

    // SSID Related Error Codes
    public int INVALID_SSID = 121;
    /**
     * Codes 122 and 124 in this gap belong to the encryption group below.
     */
    public int INVALID_MU_ASSOCIATIONLIMIT = 123;
    public int RADIUS_NOT_SET = 135;
    /**
     * At 120, this is the lowest SSID code even though it is declared last.
     */
    public int INVALID_VLAN = 120;

    // Encryption Related Error Codes
    public int INVALID_WEPKEY1_LEN = 125;
    public int INVALID_WEPKEY2_LEN = 126;
    public int INVALID_WEPKEY3_LEN = 127;
    public int INVALID_WEPKEY4_LEN = 128;
    public int INVALID_WEPKEY1 = 129;
    public int INVALID_WEPKEY2 = 130;
    public int INVALID_WEPKEY3 = 131;
    public int INVALID_WEPKEY4= 132;
    /**
     * The transmit-key and missing-key codes sit below the per-key codes 125 to 132.
     */
    public int INVALID_TRANSMIT_WEPKEY = 122;
    public int WEPKEY_NOT_SET = 124;
    public int ENCRYPTION_NOT_SET = 134;

    /**
     * Codes 503 to 509 are skipped here; FirmwareUpgradeEvent uses them for upgrade statuses.
     */
    public int INVALID_OPERATION_TYPE = 500;
    public int INVALID_NETWORKID = 501;
    public int INVALID_DATA_RATE = 502;

    /**
     * 510 equals FirmwareUpgradeEvent.DEVICE_NOT_REACHABLE, but 511 here equals
     * FirmwareUpgradeEvent.TFTP_SERVER_NOT_RUNNING, so a number's meaning depends on which set
     * produced it.
     */
    public int DEVICE_NOT_REACHABLE = 510;
    public int SSID_MAX_LIMIT_REACHED = 511;
    public int DEVICE_NOT_SUPPORTS_ATTR = 512;

    public int DEVICE_SNMP_COMMUNITY_WRONG = 513;
    public int WEP_KEY4_NOT_ALLOWED = 514;
    public int WEP_KEYS_NOT_ALLOWED = 515;
    public int SSID_NOT_ASSOCIATED = 516;
    public int VLAN_ALREADY_MAPPED_TO_SSID=517;
    public int NETWORKID_ALREADY_MAPPED_TO_SSID=518;
    public int TKIP_NOT_ENABLED=519;
    public int LOCAL_SSID_CONFIGURED_GLOBALLY = 520;

  }
