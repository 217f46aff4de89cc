/*
 * Stand-in for the device telecom service's Bluetooth phone-service callback interface
 * (AIDL shape). The app only passes it through to IHtcTelecomService, so it declares no methods.
 */
package com.htc.server.telecom.service;

import android.os.IInterface;

public interface IBluetoothPhoneServiceCallback extends IInterface {
}
