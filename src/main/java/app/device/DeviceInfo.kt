/*
 * A read-only contract: implementers expose seven string properties and no behaviour, so the
 * values are whatever the implementation reads.
 */
package app.device

/**
 * The device as the QoS tracking session describes it (AndroidDeviceInfo reads it from Android).
 */
interface DeviceInfo {
    val deviceId: String
    val platform: String
    val manufacturer: String
    val osName: String
    val osVersion: String
    val model: String
    val deviceType: String
}
