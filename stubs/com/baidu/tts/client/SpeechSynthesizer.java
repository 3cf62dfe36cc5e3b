// Stand-in for the Baidu TTS SDK's SpeechSynthesizer: the app only declares a field of this type; no speech engine.
package com.baidu.tts.client;

public class SpeechSynthesizer {
}
