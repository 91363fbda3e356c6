package com.ralreno.oncon.sip;

import org.linphone.core.Call;
import org.linphone.core.Core;

import java.util.ArrayList;
import java.util.List;

/** The far side of the SIP stand-in for one phone number: takes the calls placed to it (they ring) and places calls. */
class Callee implements Core.FarSide {

    final String number;

    final List<Call> calls = new ArrayList<Call>();

    final List<Call.State> states = new ArrayList<Call.State>();

    Callee(String number) {
        this.number = number;
        Core.addFarSide(this);
    }

    @Override
    public boolean invited(Call call) {
        if (!call.getRemoteAddress().getUsername().equals(number)) {
            return false;
        }
        calls.add(call);
        call.remoteRinging();
        return true;
    }

    @Override
    public void changed(Call call, Call.State state) {
        states.add(state);
    }

    /** calls the registered user */
    Call call(String user, boolean video) {
        Call call = Core.registered(user).receiveCall(number, null, video, this);
        calls.add(call);
        return call;
    }

    void close() {
        Core.removeFarSide(this);
    }
}
