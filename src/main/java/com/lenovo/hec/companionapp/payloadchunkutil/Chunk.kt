package com.lenovo.hec.companionapp.payloadchunkutil

// n: total number of chunks, i: index of this chunk, d: chunk data
data class Chunk(val n : Int, val i : Int, val d: String)
