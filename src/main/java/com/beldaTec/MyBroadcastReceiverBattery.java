package com.beldaTec;

/**
 * The receiver of MainActivity's repeating alarm.
 */
public class MyBroadcastReceiverBattery extends MyBroadcastReceiver {
}
