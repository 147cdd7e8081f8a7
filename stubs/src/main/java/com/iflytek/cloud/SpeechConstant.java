// Stand-in for iFlytek MSC's com.iflytek.cloud.SpeechConstant (the parameter keys of the speech SDK, which can't be
// had here): the keys the app sets on the stand-in SpeechRecognizer, under the SDK's own key strings.
package com.iflytek.cloud;

public class SpeechConstant {
    /** With a null value, clears every parameter set before. */
    public static final String PARAMS = "params";
    /** Front-end silence timeout in milliseconds: how long to wait for speech to begin. */
    public static final String VAD_BOS = "vad_bos";
    /** Back-end silence timeout in milliseconds: how much silence ends the speech. */
    public static final String VAD_EOS = "vad_eos";
    /** Where audio comes from; "-1" means the caller writes it through writeAudio. */
    public static final String AUDIO_SOURCE = "audio_source";
}
