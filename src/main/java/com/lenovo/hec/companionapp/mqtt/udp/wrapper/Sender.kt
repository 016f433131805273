/*
 * Builds a publish packet from a topic and a value and sends it, either to the given address or
 * through the packet's own default send.
 */
package com.lenovo.hec.companionapp.mqtt.udp.wrapper

import java.io.IOException
import java.net.InetAddress
import javax.inject.Inject
import ru.dz.mqtt_udp.PublishPacket

class Sender @Inject constructor() {
    fun send(topic: String, value: String, inetAddress: InetAddress) {
        PublishPacket(topic, value).send(inetAddress)
    }

    @Throws(IOException::class)
    fun send(topic: String, value: String) {
        PublishPacket(topic, value).send()
    }
}
