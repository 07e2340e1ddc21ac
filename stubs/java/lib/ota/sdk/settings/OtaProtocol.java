// Stand-in for the Telink OTA SDK (not served): the OTA protocol flavour.
package lib.ota.sdk.settings;

public enum OtaProtocol { Legacy, Extend }
