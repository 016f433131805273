package com.motorola.srtp;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the native library "srtp" (libsrtp behind {@link SRtp}): SRTP with the
 * AES_CM_128_HMAC_SHA1_80 profile of RFC 3711 in Java. A session's 30-character key is the
 * 16-byte master key followed by the 14-byte master salt; packets of any SSRC are accepted.
 * {@link SRtp}'s native methods reach this class through a Robolectric shadow.
 */
public final class SrtpNative {
    private static final int TAG_LEN = 10;
    private static final AtomicLong NEXT = new AtomicLong(1);
    private static final Map<Long, Session> SESSIONS = new HashMap<>();

    private SrtpNative() {
    }

    public static int init() {
        return 0;
    }

    public static int shutdown() {
        synchronized (SESSIONS) {
            SESSIONS.clear();
        }
        return 0;
    }

    /** Returns the session handle, or 0 when the key is not 30 characters. */
    public static long createSession(int ssrc, char[] key) {
        if (key == null || key.length != 30) {
            return 0;
        }
        byte[] raw = new byte[30];
        for (int i = 0; i < 30; i++) {
            raw[i] = (byte) key[i];
        }
        try {
            Session s = new Session(Arrays.copyOf(raw, 16), Arrays.copyOfRange(raw, 16, 30));
            long handle = NEXT.getAndIncrement();
            synchronized (SESSIONS) {
                SESSIONS.put(handle, s);
            }
            return handle;
        } catch (GeneralSecurityException e) {
            return 0;
        }
    }

    public static int destroySession(long handle) {
        synchronized (SESSIONS) {
            return SESSIONS.remove(handle) != null ? 0 : -1;
        }
    }

    /** RTP packet of {@code len} bytes in, SRTP packet (encrypted payload + 10-byte tag) out; null on error. */
    public static byte[] protect(long handle, byte[] packet, int len) {
        Session s = session(handle);
        if (s == null || packet == null || len < 12 || len > packet.length) {
            return null;
        }
        synchronized (s) {
            int seq = ((packet[2] & 0xff) << 8) | (packet[3] & 0xff);
            long index = s.sendIndex(seq);
            byte[] out = Arrays.copyOf(packet, len + TAG_LEN);
            s.crypt(out, headerLength(out, len), len, ssrc(out), index);
            System.arraycopy(s.tag(out, len, (int) (index >>> 16)), 0, out, len, TAG_LEN);
            return out;
        }
    }

    /** SRTP packet in, RTP packet out; null when it is too short or its tag does not verify. */
    public static byte[] unprotect(long handle, byte[] packet, int len) {
        Session s = session(handle);
        if (s == null || packet == null || len < 12 + TAG_LEN || len > packet.length) {
            return null;
        }
        synchronized (s) {
            int rtpLen = len - TAG_LEN;
            int seq = ((packet[2] & 0xff) << 8) | (packet[3] & 0xff);
            long index = s.receiveIndex(seq);
            byte[] tag = s.tag(packet, rtpLen, (int) (index >>> 16));
            if (!MessageDigest.isEqual(tag, Arrays.copyOfRange(packet, rtpLen, len))) {
                return null;
            }
            // Any packet whose tag verifies is decrypted and returned here, including one whose
            // index was already accepted. libsrtp's unprotect instead rejects such a replayed
            // packet with a replay failure.
            s.accept(index);
            byte[] out = Arrays.copyOf(packet, rtpLen);
            s.crypt(out, headerLength(out, rtpLen), rtpLen, ssrc(out), index);
            return out;
        }
    }

    private static Session session(long handle) {
        synchronized (SESSIONS) {
            return SESSIONS.get(handle);
        }
    }

    private static int ssrc(byte[] p) {
        return ByteBuffer.wrap(p, 8, 4).getInt();
    }

    private static int headerLength(byte[] p, int len) {
        int n = 12 + 4 * (p[0] & 0x0f);
        if ((p[0] & 0x10) != 0 && n + 4 <= len) {
            n += 4 + 4 * (((p[n + 2] & 0xff) << 8) | (p[n + 3] & 0xff));
        }
        return Math.min(n, len);
    }

    private static final class Session {
        final Cipher aes;
        final byte[] salt;
        final Mac mac;
        long lastSent = -1;
        long lastReceived = -1;

        Session(byte[] masterKey, byte[] masterSalt) throws GeneralSecurityException {
            Cipher master = Cipher.getInstance("AES/ECB/NoPadding");
            master.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(masterKey, "AES"));
            aes = Cipher.getInstance("AES/ECB/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(derive(master, masterSalt, 0, 16), "AES"));
            mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(derive(master, masterSalt, 1, 20), "HmacSHA1"));
            salt = derive(master, masterSalt, 2, 14);
        }

        /** RFC 3711 4.3 key derivation with a key derivation rate of 0. */
        private static byte[] derive(Cipher master, byte[] masterSalt, int label, int length)
                throws GeneralSecurityException {
            byte[] iv = new byte[16];
            System.arraycopy(masterSalt, 0, iv, 0, 14);
            iv[7] ^= (byte) label;
            byte[] out = new byte[length];
            keystream(master, iv, out, 0, length);
            return out;
        }

        /** XORs AES counter-mode keystream starting at counter block {@code iv} into buf[off..end). */
        private static void keystream(Cipher cipher, byte[] iv, byte[] buf, int off, int end)
                throws GeneralSecurityException {
            byte[] block = iv.clone();
            byte[] ks = new byte[16];
            for (int i = 0; off < end; i++) {
                block[14] = (byte) (i >>> 8);
                block[15] = (byte) i;
                cipher.doFinal(block, 0, 16, ks, 0);
                for (int j = 0; j < 16 && off < end; j++) {
                    buf[off++] ^= ks[j];
                }
            }
        }

        void crypt(byte[] p, int from, int end, int ssrc, long index) {
            byte[] iv = new byte[16];
            System.arraycopy(salt, 0, iv, 0, 14);
            for (int i = 0; i < 4; i++) {
                iv[4 + i] ^= (byte) (ssrc >>> (24 - 8 * i));
            }
            for (int i = 0; i < 6; i++) {
                iv[8 + i] ^= (byte) (index >>> (40 - 8 * i));
            }
            iv[14] = 0;
            iv[15] = 0;
            try {
                keystream(aes, iv, p, from, end);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        byte[] tag(byte[] p, int len, int roc) {
            mac.update(p, 0, len);
            mac.update(new byte[]{(byte) (roc >>> 24), (byte) (roc >>> 16), (byte) (roc >>> 8), (byte) roc});
            return Arrays.copyOf(mac.doFinal(), TAG_LEN);
        }

        long sendIndex(int seq) {
            long roc = lastSent < 0 ? 0 : lastSent >>> 16;
            if (lastSent >= 0 && seq < (lastSent & 0xffff) && (lastSent & 0xffff) - seq > 0x8000) {
                roc++;
            }
            lastSent = (roc << 16) | seq;
            return lastSent;
        }

        /** RFC 3711 3.3.1 estimate of the packet index from the sequence number. */
        long receiveIndex(int seq) {
            if (lastReceived < 0) {
                return seq;
            }
            long roc = lastReceived >>> 16;
            int sl = (int) (lastReceived & 0xffff);
            if (sl < 0x8000) {
                if (seq - sl > 0x8000 && roc > 0) {
                    roc--;
                }
            } else if (sl - 0x8000 > seq) {
                roc++;
            }
            return (roc << 16) | seq;
        }

        void accept(long index) {
            if (index > lastReceived) {
                lastReceived = index;
            }
        }
    }
}
