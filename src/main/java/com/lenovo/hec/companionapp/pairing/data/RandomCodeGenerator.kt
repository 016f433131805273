/*
 * Creates random numeric pairing codes from SecureRandom, with length set by
 * PAIRING_CODE_DIGIT_COUNT.
 */
package com.lenovo.hec.companionapp.pairing.data

import com.lenovo.hec.companionapp.pairing.PairingContract

import java.security.SecureRandom
import java.util.Locale
import kotlin.math.pow

class RandomCodeGenerator : PairingContract.PairingModel.Generator {
  private val generator = SecureRandom()

  override fun generate(): String {
    // With 6 digits this is 1000000, so values span 0 to 999999.
    val maxRange = 10.0.pow(PAIRING_CODE_DIGIT_COUNT).toInt()
    // English locale keeps ASCII digits; zero-padding fixes the length, so 42 becomes 000042.
    return String.format(
      Locale.ENGLISH,
      "%0${PAIRING_CODE_DIGIT_COUNT}d",
      generator.nextInt(maxRange)
    )
  }
}
