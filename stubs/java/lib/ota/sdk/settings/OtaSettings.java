// Stand-in for the Telink OTA SDK (not served): the settings of one OTA run.
package lib.ota.sdk.settings;

import java.util.UUID;

public class OtaSettings {
    public OtaProtocol protocol = OtaProtocol.Legacy;
    public String filePath;
    public boolean checkFirmwareCrc;
    public UUID serviceUuid;
    public UUID characteristicUuid;
    public int readInterval;
    public int pduLength;
    public boolean versionCheckEnabled;
    public byte[] firmwareVersion;
    public int timeout;
    public boolean firmwareCheckEnabled;
    public boolean firmwareIndexEnabled;
    public byte firmwareIndex;
}
