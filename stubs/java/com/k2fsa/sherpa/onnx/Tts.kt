/*
 * Stand-in for sherpa-onnx's offline text-to-speech (not on Maven Central; its native library and
 * models can't be had here). Written in Kotlin because the app calls it with Kotlin named
 * arguments. A plain stand-in: it keeps the config, reports whether the model files are present,
 * and synthesises nothing (generate gives no samples).
 */
package com.k2fsa.sherpa.onnx

import java.io.File

data class OfflineTtsConfig(
    val modelDir: String = "",
    val modelName: String = "",
    val acousticModelName: String = "",
    val vocoder: String = "",
    val voices: String = "",
    val lexicon: String = "",
    val dataDir: String = "",
    val dictDir: String = "",
    val ruleFsts: String = "",
    val ruleFars: String = "",
)

class GeneratedAudio(val samples: FloatArray, val sampleRate: Int)

fun getOfflineTtsConfig(
    modelDir: String,
    modelName: String,
    acousticModelName: String,
    vocoder: String,
    voices: String,
    lexicon: String,
    dataDir: String,
    dictDir: String,
    ruleFsts: String,
    ruleFars: String,
): OfflineTtsConfig = OfflineTtsConfig(modelDir, modelName, acousticModelName, vocoder, voices, lexicon,
    dataDir, dictDir, ruleFsts, ruleFars)

class OfflineTts(val config: OfflineTtsConfig) {
    /** Whether the acoustic model and vocoder files are where the config says. */
    fun modelsPresent(): Boolean =
        File(config.modelDir, config.acousticModelName).isFile && File(config.vocoder).isFile

    fun sampleRate(): Int = 22050

    fun numSpeakers(): Int = 1

    /** No engine here: an empty clip at the model's rate. */
    fun generate(text: String, sid: Int = 0, speed: Float = 1.0f): GeneratedAudio = GeneratedAudio(FloatArray(0), sampleRate())

    fun release() {}
}
