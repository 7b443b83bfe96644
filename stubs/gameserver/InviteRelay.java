// Stand-in for the game's invite relay (a part of the game's own backend, which cannot be had here):
// it runs in this process beside the Realtime Database stand-in, started with the main database.
// Each new SM/<uid>/<key> entry {s: sender, n: name, a: avatar, t: type, r: room code, f: entry fee,
// rc: the receiver's messaging token}, as MainActivity.sendChallenge writes it, is consumed and sent
// as a push data message to the token rc through the Firebase Messaging stand-in, with the keys that
// the app's messaging service reads (type, sId, sName, sAvatar, roomId, entryFee).
package gameserver;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

public final class InviteRelay {
    /** Each entry's field, and the message's key for it. */
    private static final String[][] KEYS = {{"t", "type"}, {"s", "sId"}, {"n", "sName"}, {"a", "sAvatar"},
            {"r", "roomId"}, {"f", "entryFee"}};

    private InviteRelay() {
    }

    public static void start(FirebaseDatabase database) {
        DatabaseReference messages = database.getReference("SM");
        messages.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (!(snapshot.getValue() instanceof Map)) {
                    return;
                }
                for (Map.Entry<?, ?> user : ((Map<?, ?>) snapshot.getValue()).entrySet()) {
                    if (!(user.getValue() instanceof Map)) {
                        continue;
                    }
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) user.getValue()).entrySet()) {
                        messages.child((String) user.getKey()).child((String) entry.getKey()).removeValue();
                        if (entry.getValue() instanceof Map) {
                            relay((Map<?, ?>) entry.getValue());
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    private static void relay(Map<?, ?> message) {
        Object token = message.get("rc");
        if (token == null) {
            return;
        }
        Map<String, String> data = new HashMap<>();
        for (String[] key : KEYS) {
            Object value = message.get(key[0]);
            if (value != null) {
                data.put(key[1], value.toString());
            }
        }
        FirebaseMessaging.send(token.toString(), data);
    }
}
