/*
 * Produces pairing codes by passing each request to the generator given at construction.
 */
package com.lenovo.hec.companionapp.pairing.data

import com.lenovo.hec.companionapp.pairing.PairingContract

class PairingModel(
  private val generator : PairingContract.PairingModel.Generator
) : PairingContract.PairingModel {
  override fun generateCode(): String {
    return generator.generate()
  }
}
