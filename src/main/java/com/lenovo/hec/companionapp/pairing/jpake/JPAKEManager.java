package com.lenovo.hec.companionapp.pairing.jpake;

import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.agreement.jpake.JPAKEParticipant;
import org.bouncycastle.crypto.agreement.jpake.JPAKEPrimeOrderGroups;
import org.bouncycastle.crypto.agreement.jpake.JPAKERound1Payload;
import org.bouncycastle.crypto.agreement.jpake.JPAKERound2Payload;
import org.bouncycastle.crypto.agreement.jpake.JPAKERound3Payload;
import org.bouncycastle.crypto.digests.SHA256Digest;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

/**
 * One side of a J-PAKE exchange (password authenticated key exchange) with a remote device. Payloads
 * travel as text: the fields of a BouncyCastle round payload, each Base64, joined by '.', so they
 * hold no quote or backslash. Pairing is complete once the remote round 2 payload is validated and
 * the keying material is known; the round 3 payload then goes out as the last one. A remote round 3
 * payload that fails validation clears the keying material.
 */
public class JPAKEManager {
    private final JPAKEParticipant participant;
    private final Digest digest = new SHA256Digest();
    private BigInteger keyingMaterial;
    private int round;

    public JPAKEManager(String id, String password) {
        participant = new JPAKEParticipant(id, password.toCharArray(), JPAKEPrimeOrderGroups.NIST_3072,
                digest, new SecureRandom());
    }

    /** Round 1 payload of this side. */
    public String getFirstPayload() {
        round = 1;
        JPAKERound1Payload p = participant.createRound1PayloadToSend();
        return join(text(p.getParticipantId()), num(p.getGx1()), num(p.getGx2()),
                num(p.getKnowledgeProofForX1()[0]), num(p.getKnowledgeProofForX1()[1]),
                num(p.getKnowledgeProofForX2()[0]), num(p.getKnowledgeProofForX2()[1]));
    }

    /**
     * Validates the remote payload of the current round and returns this side's payload of the
     * next round; null after the remote round 3 payload, when nothing is left to send.
     *
     * @throws CryptoException when the remote payload does not validate (e.g. another password).
     */
    public String getNextPayload(String received) throws CryptoException {
        String[] f = received.split("\\.");
        switch (round) {
            case 1: {
                participant.validateRound1PayloadReceived(new JPAKERound1Payload(str(f[0]), big(f[1]), big(f[2]),
                        new BigInteger[]{big(f[3]), big(f[4])}, new BigInteger[]{big(f[5]), big(f[6])}));
                round = 2;
                JPAKERound2Payload p = participant.createRound2PayloadToSend();
                return join(text(p.getParticipantId()), num(p.getA()),
                        num(p.getKnowledgeProofForX2s()[0]), num(p.getKnowledgeProofForX2s()[1]));
            }
            case 2: {
                participant.validateRound2PayloadReceived(new JPAKERound2Payload(str(f[0]), big(f[1]),
                        new BigInteger[]{big(f[2]), big(f[3])}));
                keyingMaterial = participant.calculateKeyingMaterial();
                round = 3;
                JPAKERound3Payload p = participant.createRound3PayloadToSend(keyingMaterial);
                return join(text(p.getParticipantId()), num(p.getMacTag()));
            }
            case 3:
                try {
                    participant.validateRound3PayloadReceived(new JPAKERound3Payload(str(f[0]), big(f[1])), keyingMaterial);
                } catch (CryptoException e) {
                    keyingMaterial = null;
                    throw e;
                }
                round = 4;
                return null;
            default:
                throw new CryptoException("No J-PAKE round in progress");
        }
    }

    public boolean isPairingComplete() {
        return keyingMaterial != null;
    }

    /** SHA-256 of the keying material, hex; null before pairing is complete. */
    public String getSymmetricKey() {
        if (keyingMaterial == null) {
            return null;
        }
        byte[] in = keyingMaterial.toByteArray();
        byte[] out = new byte[digest.getDigestSize()];
        digest.reset();
        digest.update(in, 0, in.length);
        digest.doFinal(out, 0);
        StringBuilder sb = new StringBuilder();
        for (byte b : out) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static String join(String... fields) {
        return String.join(".", fields);
    }

    private static String text(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private static String num(BigInteger n) {
        return Base64.getEncoder().encodeToString(n.toByteArray());
    }

    private static String str(String field) {
        return new String(Base64.getDecoder().decode(field), StandardCharsets.UTF_8);
    }

    private static BigInteger big(String field) {
        return new BigInteger(Base64.getDecoder().decode(field));
    }
}
