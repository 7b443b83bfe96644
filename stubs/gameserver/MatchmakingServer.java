// Stand-in for the game's matchmaking server (the game's own backend, which cannot be had here): a
// plain server that runs in this process beside the Realtime Database stand-in, started with the main
// database, and answers what MatchRoom writes there, as MatchRoom reads it back.
// - cmd/<uid> "m~<bet>~<name>~<avatar>~<server>~<country>~<version>~<0|1>" (the command is consumed):
//   0 puts the player in the bet's queue M_<bet> (uid1..uid3 wait; ps/<uid> = {m: true}) and a fourth
//   player fills the table; 1 ("ready", sent after a wait) starts the queued players at once, with
//   computer players in the empty seats.
// - R/<code> with s == 2 (the host pressed Start): the seated players of the room start a game.
// A game is G/<id> = {d: the deal seed (the start time), O: {P: {pN: {s: 0}}, u: the seats' country,
// level, version and stats from S/<uid>}, s: 2}; then each player's ps/<uid> names the game, the
// player's seat w, the seat count c and each seat's name, avatar, country and computer flag, and the
// game's server s. A game runs on a server that every player in it announced (the command's server
// field, a room seat's pNs), on that server's database (TokenServer.databaseUrl), else on this
// database (server 1); the moves go between the players, not through the server.
package gameserver;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class MatchmakingServer {
    private static final int TABLE_SEATS = 4;
    private static final String[] COMPUTER_NAMES = {"Alex", "Sam", "Robin", "Kim", "Max", "Jo"};

    private final DatabaseReference root;
    private final Map<String, Seat> searching = new HashMap<>();
    private final Set<String> startedRooms = new HashSet<>();
    private final Random random = new Random();

    private static final class Seat {
        final String uid;
        final String name;
        final String avatar;
        final String country;
        final String version;
        final String server;
        final boolean computer;

        Seat(String uid, String name, String avatar, String server, String country, String version, boolean computer) {
            this.uid = uid;
            this.name = name;
            this.avatar = avatar;
            this.country = country;
            this.version = version;
            this.server = server;
            this.computer = computer;
        }
    }

    private MatchmakingServer(FirebaseDatabase database) {
        root = database.getReference();
    }

    public static void start(FirebaseDatabase database) {
        MatchmakingServer server = new MatchmakingServer(database);
        server.root.child("cmd").addValueEventListener(new Listener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                server.onCommands(snapshot.getValue());
            }
        });
        server.root.child("R").addValueEventListener(new Listener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                server.onRooms(snapshot.getValue());
            }
        });
    }

    private abstract static class Listener implements ValueEventListener {
        @Override
        public void onCancelled(DatabaseError error) {
        }
    }

    private void onCommands(Object commands) {
        if (!(commands instanceof Map)) {
            return;
        }
        for (Map.Entry<?, ?> e : ((Map<?, ?>) commands).entrySet()) {
            String uid = (String) e.getKey();
            root.child("cmd").child(uid).removeValue();
            String[] f = String.valueOf(e.getValue()).split("~", -1);
            if (f.length < 8 || !f[0].equals("m")) {
                continue;
            }
            searching.put(uid, new Seat(uid, f[2], f[3], f[4], f[5], f[6], false));
            if (f[7].equals("0")) {
                join(f[1], uid);
            } else {
                ready(f[1], uid);
            }
        }
    }

    /** Queues the player; a player who finds three waiting makes the fourth and starts the game. */
    private void join(String bet, String uid) {
        List<String> table = new ArrayList<>();
        root.child("M_" + bet).runTransaction(new QueueChange() {
            @Override
            public Transaction.Result doTransaction(MutableData data) {
                table.clear();
                Map<String, Object> queue = queueOf(data);
                List<String> waiting = waiting(queue);
                if (waiting.contains(uid)) {
                    return Transaction.abort();
                }
                if (waiting.size() == TABLE_SEATS - 1) {
                    table.addAll(waiting);
                    table.add(uid);
                    clear(queue);
                } else {
                    for (int i = 1; i < TABLE_SEATS; i++) {
                        if (queue.get("uid" + i).toString().isEmpty()) {
                            queue.put("uid" + i, uid);
                            break;
                        }
                    }
                }
                data.setValue(queue);
                return Transaction.success(data);
            }

            @Override
            void onCommitted() {
                if (table.isEmpty()) {
                    Map<String, Object> status = new HashMap<>();
                    status.put("m", true);
                    root.child("ps").child(uid).setValue(status);
                } else {
                    startGame(seatsOf(table, false));
                }
            }
        });
    }

    /** A waiting player who is ready plays at once with everyone waiting and the computer. */
    private void ready(String bet, String uid) {
        List<String> table = new ArrayList<>();
        root.child("M_" + bet).runTransaction(new QueueChange() {
            @Override
            public Transaction.Result doTransaction(MutableData data) {
                table.clear();
                Map<String, Object> queue = queueOf(data);
                List<String> waiting = waiting(queue);
                if (!waiting.contains(uid)) {
                    return Transaction.abort();
                }
                table.addAll(waiting);
                clear(queue);
                data.setValue(queue);
                return Transaction.success(data);
            }

            @Override
            void onCommitted() {
                startGame(seatsOf(table, true));
            }
        });
    }

    private abstract static class QueueChange implements Transaction.Handler {
        abstract void onCommitted();

        @Override
        public void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData) {
            if (error == null && committed) {
                onCommitted();
            }
        }
    }

    private static Map<String, Object> queueOf(MutableData data) {
        Map<String, Object> queue = new HashMap<>();
        Map<?, ?> stored = data.getValue(Map.class);
        for (String key : new String[]{"uid", "uid1", "uid2", "uid3"}) {
            Object value = stored != null ? stored.get(key) : null;
            queue.put(key, value != null ? value : "");
        }
        return queue;
    }

    /** The players in uid1..uid3 (a player who left has blanked the field). */
    private static List<String> waiting(Map<String, Object> queue) {
        List<String> waiting = new ArrayList<>();
        for (int i = 1; i < TABLE_SEATS; i++) {
            String uid = queue.get("uid" + i).toString();
            if (!uid.isEmpty()) {
                waiting.add(uid);
            }
        }
        return waiting;
    }

    private static void clear(Map<String, Object> queue) {
        for (int i = 1; i < TABLE_SEATS; i++) {
            queue.put("uid" + i, "");
        }
    }

    private List<Seat> seatsOf(List<String> uids, boolean fillWithComputer) {
        List<Seat> seats = new ArrayList<>();
        for (String uid : uids) {
            Seat seat = searching.remove(uid);
            if (seat != null) {
                seats.add(seat);
            }
        }
        List<String> names = new ArrayList<>(java.util.Arrays.asList(COMPUTER_NAMES));
        while (fillWithComputer && seats.size() < TABLE_SEATS) {
            String name = names.remove(random.nextInt(names.size()));
            seats.add(new Seat("", name, String.valueOf(1 + random.nextInt(45)), "", "", "", true));
        }
        return seats;
    }

    private void onRooms(Object rooms) {
        if (!(rooms instanceof Map)) {
            return;
        }
        for (Map.Entry<?, ?> e : ((Map<?, ?>) rooms).entrySet()) {
            if (!(e.getValue() instanceof Map)) {
                continue;
            }
            Map<?, ?> room = (Map<?, ?>) e.getValue();
            Object status = room.get("s");
            if (!(status instanceof Long) || (Long) status != 2 || !startedRooms.add((String) e.getKey())) {
                continue;
            }
            List<Seat> seats = new ArrayList<>();
            for (int i = 1; i <= TABLE_SEATS; i++) {
                Object uid = room.get("p" + i);
                if (uid != null && !uid.toString().isEmpty()) {
                    seats.add(new Seat(uid.toString(), text(room.get("p" + i + "n")), text(room.get("p" + i + "a")),
                            text(room.get("p" + i + "s")), text(room.get("c" + i)), text(room.get("v" + i)), false));
                }
            }
            startGame(seats);
        }
    }

    private static String text(Object value) {
        return value != null ? value.toString() : "";
    }

    /** The server that every player in the game announced, else server 1. */
    private static String serverOf(List<Seat> seats) {
        String server = null;
        for (Seat seat : seats) {
            if (!seat.computer && server == null) {
                server = seat.server;
            } else if (!seat.computer && !server.equals(seat.server)) {
                return "1";
            }
        }
        return server == null || server.isEmpty() ? "1" : server;
    }

    /** Seats take p1..pN in order, so the game's seats have no gaps. */
    private void startGame(List<Seat> seats) {
        if (seats.size() < 2) {
            return;
        }
        root.child("S").addListenerForSingleValueEvent(new Listener() {
            @Override
            public void onDataChange(DataSnapshot stats) {
                String gameId = Long.toString(System.currentTimeMillis(), 36) + random.nextInt(10000);
                Map<String, Object> players = new HashMap<>();
                Map<String, Object> seatData = new HashMap<>();
                Map<String, Object> status = new HashMap<>();
                for (int i = 1; i <= seats.size(); i++) {
                    Seat seat = seats.get(i - 1);
                    Map<String, Object> player = new HashMap<>();
                    player.put("s", 0);
                    players.put("p" + i, player);
                    seatData.put("c" + i, seat.country);
                    seatData.put("v" + i, seat.version);
                    Object userStats = seat.computer || !(stats.getValue() instanceof Map) ? null
                            : ((Map<?, ?>) stats.getValue()).get(seat.uid);
                    if (userStats instanceof Map) {
                        seatData.put("cm" + i, ((Map<?, ?>) userStats).get("cm"));
                        seatData.put("m" + i, ((Map<?, ?>) userStats).get("mm"));
                        seatData.put("l" + i, ((Map<?, ?>) userStats).get("l"));
                    }
                    status.put("n" + i, seat.name);
                    status.put("av" + i, seat.avatar);
                    status.put("c" + i, seat.country);
                    status.put("t" + i, seat.computer);
                }
                // MatchRoom watches O/P by that name and reads the seats' data as PlayerInfo.getU().
                Map<String, Object> info = new HashMap<>();
                info.put("P", players);
                info.put("u", seatData);
                Map<String, Object> game = new HashMap<>();
                game.put("d", System.currentTimeMillis());
                game.put("O", info);
                game.put("s", 2);
                String server = serverOf(seats);
                (server.equals("1") ? root : FirebaseDatabase.getInstance(TokenServer.databaseUrl(server)).getReference())
                        .child("G").child(gameId).setValue(game);

                status.put("m", false);
                status.put("id", gameId);
                status.put("s", Long.parseLong(server));
                status.put("c", seats.size());
                for (int i = 1; i <= seats.size(); i++) {
                    if (!seats.get(i - 1).computer) {
                        status.put("w", "p" + i);
                        root.child("ps").child(seats.get(i - 1).uid).setValue(new HashMap<>(status));
                    }
                }
            }
        });
    }
}
