/*
 * Splits a string into pieces of at most chunkSize characters, each tagged with the total count
 * and its index.
 */
package com.lenovo.hec.companionapp.payloadchunkutil

fun chunkPayload(payload: String, chunkSize: Int): List<Chunk> {
    val chunks = payload.chunked(chunkSize)
    return chunks.mapIndexed { index, data ->
        Chunk(chunks.size, index, data)
    }
}
