/*
 * Carries the voice search settings and turns them into the JSON fragment sent with a catalogue
 * request.
 */
package com.vod.cfgs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How a voice search matches: request type 3 matches searchNameDirectorActor (full pinyin, one
 * syllable per word, e.g. "LIU DE HUA ") against the pinyin of titles, directors and actors;
 * searchName, when set, is matched against titles only.
 */
public class VodVoiceCfg {
    /**
     * Sent as requestType; 0 when never set.
     */
    public int voiceRequestType;
    public String searchName;
    public String searchNameDirectorActor;

    public void setVoiceRequestType(int voiceRequestType) {
        this.voiceRequestType = voiceRequestType;
    }

    public void setSearchName(String searchName) {
        this.searchName = searchName;
    }

    public void setSearchNameDirectorActor(String searchNameDirectorActor) {
        this.searchNameDirectorActor = searchNameDirectorActor;
    }

    /**
     * The voice part of a catalogue request; unset names are left out.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("requestType", voiceRequestType);
        // putOpt skips null values, so an unset name produces no key at all, while requestType is
        // always written.
        json.putOpt("searchName", searchName);
        json.putOpt("searchNameDirectorActor", searchNameDirectorActor);
        return json;
    }
}
