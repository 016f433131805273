package com.lenovo.hec.companionapp.pairing.jpake

import org.bouncycastle.crypto.CryptoException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** LAN pairing and the device list rest on J-PAKE: the same pairing code gives both sides one key; another code is refused. */
class JPAKEManagerTest {

    @Test
    fun bothSidesDeriveTheSameKeyFromTheSameCode() {
        val phone = JPAKEManager("phone", "123456")
        val pc = JPAKEManager("pc", "123456")
        val phoneRound1 = phone.getFirstPayload()
        val pcRound1 = pc.getFirstPayload()
        val pcRound2 = pc.getNextPayload(phoneRound1)
        val phoneRound2 = phone.getNextPayload(pcRound1)
        assertFalse(phone.isPairingComplete)
        val pcRound3 = pc.getNextPayload(phoneRound2)
        val phoneRound3 = phone.getNextPayload(pcRound2)
        assertTrue(phone.isPairingComplete())
        assertNull(pc.getNextPayload(phoneRound3))
        assertNull(phone.getNextPayload(pcRound3))
        assertEquals(64, phone.symmetricKey.length)
        assertEquals(pc.symmetricKey, phone.symmetricKey)
    }

    @Test(expected = CryptoException::class)
    fun anotherCodeFailsTheLastRound() {
        val phone = JPAKEManager("phone", "123456")
        val pc = JPAKEManager("pc", "654321")
        val phoneRound1 = phone.getFirstPayload()
        val pcRound1 = pc.getFirstPayload()
        val pcRound2 = pc.getNextPayload(phoneRound1)
        val phoneRound2 = phone.getNextPayload(pcRound1)
        val pcRound3 = pc.getNextPayload(phoneRound2)
        phone.getNextPayload(pcRound2)
        phone.getNextPayload(pcRound3)
    }
}
