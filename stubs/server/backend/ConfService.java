package backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.impl.JidCreate;
import org.linphone.core.Call;
import org.linphone.core.Core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The conference service of the backend stand-in (a replacement, not the real service). Its rooms are SIP rooms:
 * as the SIP engine's far side it answers the calls to a room ("2*ROOM" video, "3*ROOM" voice, or the bare room id;
 * an unknown room opens at its first call) and places the invitations ("2*ROOM*INVITER") to members' registered
 * cores. It is the RTMP server of the rooms: a member publishes (one line "publish URL", answered "ok") while its
 * connection stays open; players connect. Each change goes to the members over the IM server (prosody) as a message with a
 * conf element (namespace oncon:conf): "upd" (conf_id, type) and "live" (conf_id, live_list and
 * unlive_list, Base64 JSON arrays of {user, live_url}). Gateway calls: conf_info, conf_invite, and video_conf_get,
 * which books a room for a key (the same room for the same key) with the caller as its first member.
 * It also holds the instant (phone) meetings that a host starts (startMeeting): their members are in the meeting
 * ("0"), hung up ("1") or out of reach ("2"), muted or not; the host mutes, unmutes, removes and calls members
 * (meeting_member; a member called answers), everyone fetches the meeting (meeting_get); each change goes to the
 * members as "upd" of type meeting.
 */
public class ConfService implements Core.FarSide {

    static final String SERVICE_USER = "confservice";

    /** a member of a room: "1" in the call, "2" not */
    static class Member {
        final String mobile;
        String status = "2";
        Call call;

        Member(String mobile) {
            this.mobile = mobile;
        }
    }

    static class Room {
        final String id;
        final List<Member> members = new ArrayList<Member>();
        final Map<String, Socket> live = new LinkedHashMap<String, Socket>();

        Room(String id) {
            this.id = id;
        }

        Member member(String mobile) {
            for (Member m : members) {
                if (m.mobile.equals(mobile)) {
                    return m;
                }
            }
            return null;
        }

        Member add(String mobile) {
            Member m = member(mobile);
            if (m == null) {
                m = new Member(mobile);
                members.add(m);
            }
            return m;
        }
    }

    private final Map<String, Room> rooms = new HashMap<String, Room>();
    /** the instant meetings: id to host and members (mobile to {state, muted}) */
    private final Map<String, LinkedHashMap<String, String[]>> meetings = new HashMap<String, LinkedHashMap<String, String[]>>();
    private final Map<String, String> hosts = new HashMap<String, String>();
    /** the rooms booked: key to room id */
    private final Map<String, String> booked = new HashMap<String, String>();
    private final ServerSocket rtmp;
    private XMPPTCPConnection im;
    /** the events go out one after another, off the threads of the calls and requests */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    ConfService(BackendServer server) throws IOException {
        rtmp = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::acceptStreams, "rtmp");
        accept.setDaemon(true);
        accept.start();
        Core.addFarSide(this);
        server.register("conf_info", this::info);
        server.register("conf_invite", this::invite);
        server.register("video_conf_get", this::book);
        server.register("meeting_get", this::meeting);
        server.register("meeting_member", this::operate);
    }

    /** the room with the id, opened when asked to */
    synchronized Room room(String id, boolean open) {
        Room room = rooms.get(id);
        if (room == null && open) {
            room = new Room(id);
            rooms.put(id, room);
        }
        return room;
    }

    /** the member's status in the room ("1" in the call, "2" not), null when not a member */
    public synchronized String status(String roomId, String mobile) {
        Room room = rooms.get(roomId);
        Member m = room == null ? null : room.member(mobile);
        return m == null ? null : m.status;
    }

    public String pushUrl() {
        return "rtmp://127.0.0.1:" + rtmp.getLocalPort() + "/live";
    }

    String playUrl(String mobile) {
        return pushUrl() + "/" + mobile;
    }

    /** the room a SIP user name calls: "2*ROOM", "3*ROOM" (followed by "*INVITER" in an invitation) or a room id */
    private String roomOf(String username) {
        if (username.startsWith("2*") || username.startsWith("3*")) {
            String id = username.substring(2);
            return id.indexOf('*') > 0 ? id.substring(0, id.indexOf('*')) : id;
        }
        synchronized (this) {
            return rooms.containsKey(username) ? username : null;
        }
    }

    @Override
    public boolean invited(Call call) {
        String id = roomOf(call.getRemoteAddress().getUsername());
        if (id == null) {
            return false;
        }
        Room room = room(id, true);
        synchronized (this) {
            Member m = room.add(call.getCallLog().getFromAddress().getUsername());
            if (m.call != null) {
                m.call.remoteTerminate();
            }
            m.call = call;
        }
        call.remoteAccept(false);
        return true;
    }

    @Override
    public void changed(Call call, Call.State state) {
        Room changed = null;
        synchronized (this) {
            for (Room room : rooms.values()) {
                for (Member m : room.members) {
                    if (m.call == call) {
                        if (state == Call.State.StreamsRunning && !"1".equals(m.status)) {
                            m.status = "1";
                            changed = room;
                        } else if (state == Call.State.End || state == Call.State.Error) {
                            m.call = null;
                            m.status = "2";
                            changed = room;
                        }
                    }
                }
            }
        }
        if (changed != null) {
            pushAll(changed);
        }
    }

    private JSONObject info(JSONObject req) throws Exception {
        JSONObject reply = BackendServer.status("0", "");
        synchronized (this) {
            Room room = rooms.get(req.optString("room_id"));
            if (room == null) {
                return BackendServer.status("1", "会议不存在");
            }
            JSONArray members = new JSONArray();
            for (Member m : room.members) {
                members.put(new JSONObject().put("mobile", m.mobile).put("status", m.status)
                        .put("play_url", playUrl(m.mobile)));
            }
            reply.put("conf_id", room.id).put("push_url", pushUrl()).put("members", members);
        }
        return reply;
    }

    /** to into the room, in from's place when from is a member (the two change places when both are); called when
     * not in the call */
    private JSONObject invite(JSONObject req) throws Exception {
        String to = req.optString("to");
        String from = req.optString("from");
        Room room = room(req.optString("room_id"), false);
        if (room == null || to.isEmpty()) {
            return BackendServer.status("1", "会议不存在");
        }
        boolean call;
        synchronized (this) {
            Member place = room.member(from);
            Member m = room.member(to);
            if (m == null) {
                m = new Member(to);
                room.members.add(place == null ? room.members.size() : room.members.indexOf(place), m);
            } else if (place != null && place != m) {
                Collections.swap(room.members, room.members.indexOf(m), room.members.indexOf(place));
            }
            call = m.call == null;
        }
        Core core = Core.registered(to);
        if (call && core != null) {
            Call invitation = core.receiveCall("2*" + room.id + "*" + req.optString("mobile"), null, false, this);
            synchronized (this) {
                room.member(to).call = invitation;
            }
        }
        pushAll(room);
        return BackendServer.status("0", "");
    }

    private JSONObject book(JSONObject req) throws Exception {
        String key = req.optString("key");
        String mobile = req.optString("mobile");
        if (key.isEmpty() || mobile.isEmpty()) {
            return BackendServer.status("1", "参数错误");
        }
        String id;
        String host;
        synchronized (this) {
            id = booked.get(key);
            if (id == null) {
                id = "v" + (booked.size() + 1) + mobile;
                booked.put(key, id);
                room(id, true).add(mobile);
            }
            host = rooms.get(id).members.get(0).mobile;
        }
        return BackendServer.status("0", "").put("room_id", id).put("conf_id", id).put("push_url", pushUrl())
                .put("host", host);
    }

    private void acceptStreams() {
        while (!rtmp.isClosed()) {
            try {
                final Socket s = rtmp.accept();
                new Thread(() -> stream(s), "rtmp-stream").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** one RTMP connection: a publish held open until it closes */
    private void stream(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = s.getOutputStream();
            String line = in.readLine();
            if (line == null) {
                return;
            }
            URI uri = URI.create(line.substring(line.indexOf(' ') + 1));
            Map<String, String> q = new HashMap<String, String>();
            for (String kv : String.valueOf(uri.getQuery()).split("&")) {
                int eq = kv.indexOf('=');
                q.put(kv.substring(0, Math.max(eq, 0)), kv.substring(eq + 1));
            }
            String user = q.get("user");
            String conf = String.valueOf(q.get("conf_id"));
            Room room = room(conf.indexOf('/') > 0 ? conf.substring(0, conf.indexOf('/')) : conf, false);
            if (!line.startsWith("publish ") || user == null || room == null) {
                return;
            }
            synchronized (this) {
                room.live.put(user, s);
            }
            out.write("ok\n".getBytes(StandardCharsets.UTF_8));
            out.flush();
            pushLive(room);
            while (in.readLine() != null) {
                // held while the member publishes
            }
            synchronized (this) {
                room.live.remove(user, s);
            }
            pushLive(room);
        } catch (IOException e) {
            // the connection went
        } finally {
            try {
                s.close();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void pushAll(Room room) {
        Map<String, String> upd = new HashMap<String, String>();
        upd.put("event", "upd");
        upd.put("conf_id", room.id);
        upd.put("type", "video");
        push(room, upd);
        pushLive(room);
    }

    private void pushLive(Room room) {
        JSONArray live = new JSONArray();
        JSONArray unlive = new JSONArray();
        synchronized (this) {
            try {
                for (Member m : room.members) {
                    boolean on = room.live.containsKey(m.mobile);
                    (on ? live : unlive).put(new JSONObject().put("user", m.mobile)
                            .put("live_url", on ? playUrl(m.mobile) : ""));
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        Map<String, String> event = new HashMap<String, String>();
        event.put("event", "live");
        event.put("conf_id", room.id);
        event.put("live_list", Base64.getEncoder().encodeToString(live.toString().getBytes(StandardCharsets.UTF_8)));
        event.put("unlive_list", Base64.getEncoder().encodeToString(unlive.toString().getBytes(StandardCharsets.UTF_8)));
        push(room, event);
    }

    /** the event to every member of the room over the IM server */
    void push(Room room, Map<String, String> attributes) {
        List<String> to = new ArrayList<String>();
        synchronized (this) {
            for (Member m : room.members) {
                to.add(m.mobile);
            }
        }
        push(to, attributes);
    }

    private void push(List<String> to, Map<String, String> attributes) {
        sender.execute(() -> send(to, attributes));
    }

    /** a meeting the host starts with these members, all in it; they hear of it */
    public String startMeeting(String host, String... members) {
        String id;
        synchronized (this) {
            id = "m" + (meetings.size() + 1) + host;
            LinkedHashMap<String, String[]> in = new LinkedHashMap<String, String[]>();
            in.put(host, new String[]{"0", "0"});
            for (String m : members) {
                in.put(m, new String[]{"0", "0"});
            }
            meetings.put(id, in);
            hosts.put(id, host);
        }
        pushMeeting(id, "upd");
        return id;
    }

    /** the member's phone hangs up */
    public void hangUp(String meetingId, String member) {
        synchronized (this) {
            meetings.get(meetingId).get(member)[0] = "1";
        }
        pushMeeting(meetingId, "upd");
    }

    public synchronized String[] meetingMember(String meetingId, String member) {
        LinkedHashMap<String, String[]> in = meetings.get(meetingId);
        return in == null || in.get(member) == null ? null : in.get(member).clone();
    }

    private void pushMeeting(String id, String event) {
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("event", event);
        attributes.put("conf_id", id);
        attributes.put("type", "meeting");
        List<String> to;
        synchronized (this) {
            to = new ArrayList<String>(meetings.get(id).keySet());
        }
        push(to, attributes);
    }

    private synchronized JSONObject meetingJson(String id) throws Exception {
        LinkedHashMap<String, String[]> in = meetings.get(id);
        if (in == null) {
            return BackendServer.status("1", "会议已结束");
        }
        JSONArray members = new JSONArray();
        for (Map.Entry<String, String[]> m : in.entrySet()) {
            members.put(new JSONObject().put("id", m.getKey()).put("mobile", m.getKey())
                    .put("state", m.getValue()[0]).put("muted", m.getValue()[1]));
        }
        return BackendServer.status("0", "").put("conf_id", id).put("host", hosts.get(id)).put("members", members);
    }

    private JSONObject meeting(JSONObject req) throws Exception {
        return meetingJson(req.optString("conf_id"));
    }

    private JSONObject operate(JSONObject req) throws Exception {
        String id = req.optString("conf_id");
        String member = req.optString("member");
        String op = req.optString("op");
        synchronized (this) {
            LinkedHashMap<String, String[]> in = meetings.get(id);
            if (in == null) {
                return BackendServer.status("1", "会议已结束");
            }
            if (!req.optString("mobile").equals(hosts.get(id))) {
                return BackendServer.status("1", "只有主持人可以操作");
            }
            String[] m = in.get(member);
            if ("call".equals(op)) {
                in.put(member, new String[]{"0", m == null ? "0" : m[1]});
            } else if (m == null) {
                return BackendServer.status("1", "成员不在会议中");
            } else if ("mute".equals(op) || "unmute".equals(op)) {
                m[1] = "mute".equals(op) ? "1" : "0";
            } else if ("remove".equals(op)) {
                in.remove(member);
            } else {
                return BackendServer.status("1", "不支持的操作");
            }
        }
        pushMeeting(id, "upd");
        return meetingJson(id);
    }

    private void send(List<String> users, Map<String, String> attributes) {
        try {
            if (im == null || !im.isAuthenticated()) {
                XmppServer.get().register(SERVICE_USER, "pw");
                im = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setXmppDomain(XmppServer.DOMAIN)
                        .setHost("127.0.0.1").setPort(XmppServer.get().port()).setUsernameAndPassword(SERVICE_USER, "pw")
                        .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
                im.connect().login();
            }
            for (String user : users) {
                StandardExtensionElement.Builder conf = StandardExtensionElement.builder("conf", "oncon:conf");
                for (Map.Entry<String, String> a : attributes.entrySet()) {
                    conf.addAttribute(a.getKey(), a.getValue());
                }
                im.sendStanza(im.getStanzaFactory().buildMessageStanza()
                        .to(JidCreate.entityBareFrom(user + "@" + XmppServer.DOMAIN))
                        .ofType(Message.Type.normal).addExtension(conf.build()).build());
            }
        } catch (Exception e) {
            throw new IllegalStateException("conference event not sent", e);
        }
    }
}
