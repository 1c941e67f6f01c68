/*
 * 掲示板サーバーの代わり（stubs/）。アプリが POST する board.example・dqx-app.example・dqx-server.example の
 * PHP ページに、メモリ上のデータ（stubs/backend-data.txt か -Dbackend.data の初期データ）から計算した JSON で答える。
 * 更新情報・障害情報・利用規約のページは、初期データの page 行の本文をそのまま HTML で返す。
 * 本物のサーバーではない。テストが同じ JVM の中で start() して使う。
 */
package example.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
	private static final int BLOCK_MAX = 20;	// ブロックできる人数の上限
	private static final int PAGE_SIZE = 200;	// 一覧で一度に返す件数

	// 答えるページ（ホスト名＋パス）
	private static final List<String> PAGES = new ArrayList<>();
	static {
		for (String p : new String[] { "get_main_room", "get_my_main_room", "get_my_main_chat", "get_my_corres_room", "quit_dqx",
				"add_device_token", "get_main_chat", "close_my_room", "add_main_room", "get_corres_chat", "add_corres_chat",
				"get_block_list", "del_block_list" })
			PAGES.add("board.example/0004_dqx1/" + p + ".php");
		PAGES.add("board.example/0003_matome/get_latest.php");
		for (String p : new String[] { "add_new_account", "login_old_account", "req_user_info_pass", "mod_user_info_pass",
				"mod_user_info_name", "mod_user_info_age", "mod_user_info_sex", "mod_user_info_area" })
			PAGES.add("dqx-app.example/0004_dqx1/" + p + ".php");
		for (String p : new String[] { "delete_my_comment", "check_corres_room", "add_report_count", "add_block_list" })
			PAGES.add("dqx-server.example/0004_dqx1/" + p + ".php");
	}
	// JSON 配列で答えるページ
	private static final Set<String> LISTS = Set.of("get_main_room.php", "get_latest.php", "get_my_main_room.php",
			"get_my_main_chat.php", "get_my_corres_room.php", "get_main_chat.php", "get_corres_chat.php", "get_block_list.php");
	// アカウントのない利用者（user_id が空）も読めるページ
	private static final Set<String> GUEST = Set.of("get_main_room.php", "get_latest.php", "get_main_chat.php");

	static class Account {
		String id, uuid, pass, name, age, sex, area, time, token = "";
		boolean quit, suspended;
		int number, reports;
	}
	static class Room {	// スレッド
		int id;
		String user, category, comment, time;
		boolean live, checked;
	}
	static class Reply {
		int id, room;
		String user, comment, time;
		boolean corres;
	}
	static class Corres {	// 個別メッセージの部屋
		int id, main;
		String a, b;
	}
	static class Message {
		int room;
		String from, comment, time;
		boolean read;
	}

	private static HttpServer server;
	private static boolean maintenance;
	private static volatile int errorStatus;	// 0 以外ならすべてのページがこの HTTP ステータスだけを返す
	private static final Map<String, Account> accounts = new LinkedHashMap<>();
	private static final List<Room> rooms = new ArrayList<>();
	private static final List<Reply> replies = new ArrayList<>();
	private static final List<Corres> corresRooms = new ArrayList<>();
	private static final List<Message> messages = new ArrayList<>();
	private static final List<String[]> news = new ArrayList<>();
	private static final List<String[]> blocks = new ArrayList<>();	// {user_id, block_id}
	private static final Map<String, String> htmlPages = new HashMap<>();	// ホスト名＋パス → 本文
	private static final Map<String, Map<String, String>> lastRequests = new HashMap<>();
	private static final Random random = new Random();

	/** サーバーを一度だけ起動する（board.example の解決先の 80 番）。 */
	public static synchronized void start() {
		if (server != null) return;
		reset();
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("board.example"), 80), 0);
			server.createContext("/", BackendServer::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r);
				t.setDaemon(true);
				return t;
			}));
			// 受付スレッドもデーモンにするため、デーモンスレッドから起動する
			Thread t = new Thread(server::start);
			t.setDaemon(true);
			t.start();
			t.join();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 初期データを読み直す。 */
	public static synchronized void reset() {
		try {
			load(Files.readString(Path.of(System.getProperty("backend.data", "stubs/backend-data.txt")), UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** データを与えられた初期データ（ファイルと同じ書式）に置き換える。 */
	public static synchronized void load(String seedText) {
		maintenance = false;
		errorStatus = 0;
		accounts.clear();
		rooms.clear();
		replies.clear();
		corresRooms.clear();
		messages.clear();
		news.clear();
		blocks.clear();
		htmlPages.clear();
		lastRequests.clear();
		for (String line : seedText.split("\r?\n")) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] c = line.split("\t", -1);
			switch (c[0]) {
			case "maintenance":
				maintenance = yes(c[1]);
				break;
			case "error":
				errorStatus = Integer.parseInt(c[1]);
				break;
			case "account":
				Account a = new Account();
				a.id = c[1];
				a.uuid = c[2];
				a.pass = c[3];
				a.name = c[4];
				a.age = c[5];
				a.sex = c[6];
				a.area = c[7];
				a.time = c[8];
				a.quit = yes(c[9]);
				a.suspended = yes(c[10]);
				a.number = accounts.size() + 1;
				accounts.put(a.id, a);
				break;
			case "thread":
				Room r = new Room();
				r.id = Integer.parseInt(c[1]);
				r.user = c[2];
				r.category = c[3];
				r.comment = c[4];
				r.time = c[5];
				r.live = yes(c[6]);
				r.checked = yes(c[7]);
				rooms.add(r);
				break;
			case "reply":
				Reply p = new Reply();
				p.id = Integer.parseInt(c[1]);
				p.room = Integer.parseInt(c[2]);
				p.user = c[3];
				p.comment = c[4];
				p.time = c[5];
				p.corres = yes(c[6]);
				replies.add(p);
				break;
			case "corres":
				Corres o = new Corres();
				o.id = Integer.parseInt(c[1]);
				o.main = Integer.parseInt(c[2]);
				o.a = c[3];
				o.b = c[4];
				corresRooms.add(o);
				break;
			case "message":
				Message m = new Message();
				m.room = Integer.parseInt(c[1]);
				m.from = c[2];
				m.comment = c[3];
				m.time = c[4];
				m.read = yes(c[5]);
				messages.add(m);
				break;
			case "news":
				news.add(c);
				break;
			case "block":
				blocks.add(new String[] { c[1], c[2] });
				break;
			case "page":
				htmlPages.put(c[1], c[2]);
				break;
			default:
				throw new IllegalArgumentException("初期データの不明な行: " + line);
			}
		}
	}

	/** そのページ（ファイル名）への最後のリクエストのフォーム項目。なければ null。 */
	public static synchronized Map<String, String> lastRequest(String page) {
		return lastRequests.get(page);
	}

	private static void handle(HttpExchange ex) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host");
		String path = (host == null ? "" : host.replaceFirst(":\\d+$", "")) + ex.getRequestURI().getPath();
		String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
		String out = null, html = htmlPages.get(path);
		int status = 404;
		try {
			if (errorStatus != 0) {
				status = errorStatus;
			} else if (html != null) {
				out = "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"></head><body>" + html + "</body></html>\n";
				status = 200;
			} else if (PAGES.contains(path)) {
				Map<String, String> form = new LinkedHashMap<>();
				for (String pair : body.split("&")) {
					if (pair.isEmpty()) continue;
					int i = pair.indexOf('=');
					form.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8),
							i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
				}
				out = answer(path.substring(path.lastIndexOf('/') + 1), form);
				status = 200;
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
		}
		byte[] bytes = (out == null ? "error " + status : out).getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type",
				out == null ? "text/plain" : html != null ? "text/html; charset=UTF-8" : "application/json; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	private static synchronized String answer(String page, Map<String, String> f) {
		lastRequests.put(page, f);
		boolean list = LISTS.contains(page);
		if (maintenance) return fail(list, "M");
		String uuid = f.getOrDefault("uuid", "");
		Account a;
		switch (page) {
		case "add_new_account.php":
			if (uuid.isEmpty()) return one("result", "0");
			a = new Account();
			do {
				StringBuilder id = new StringBuilder();
				for (int i = 0; i < 10; i++) id.append("abcdefghijklmnopqrstuvwxyz0123456789".charAt(random.nextInt(36)));
				a.id = id.toString();
			} while (accounts.containsKey(a.id));
			a.uuid = uuid;
			a.pass = a.name = a.area = "";
			a.age = a.sex = "U";
			a.time = now();
			a.number = accounts.size() + 1;
			accounts.put(a.id, a);
			return one("result", "1", "user_id", a.id, "number", "" + a.number);
		case "login_old_account.php":
			a = accounts.get(f.get("user_id"));
			if (a == null || a.pass.isEmpty() || !a.pass.equals(f.get("user_pass")) || uuid.isEmpty()) return one("result", "0");
			if (a.quit || a.suspended) return one("result", a.quit ? "Q" : "U");
			a.uuid = uuid;
			a.token = f.getOrDefault("device_token", "");
			return one("result", "1", "user_id", a.id, "user_number", "" + a.number, "user_pass", a.pass, "user_name", a.name,
					"user_age", a.age, "user_sex", a.sex, "user_area", a.area, "device_token", a.token, "user_time", a.time);
		case "add_device_token.php":
			a = accounts.get(f.get("user_id"));
			String token = f.getOrDefault("device_token", "");
			if (a == null || token.isEmpty()) return one("result", "0");
			if (a.quit || a.suspended) return one("result", a.quit ? "Q" : "U");
			a.token = token;
			return one("result", "1", "device_token", token);
		}

		// ここからは user_id（check_corres_room は from_id、add_report_count は uuid の持ち主）と uuid で依頼者を確かめる
		String id = f.containsKey("user_id") ? f.get("user_id") : f.get("from_id");
		if (id == null && !uuid.isEmpty())
			for (Account x : accounts.values()) if (x.uuid.equals(uuid)) id = x.id;
		Account me = accounts.get(id);
		if (!(GUEST.contains(page) && (id == null || id.isEmpty()))) {
			if (me == null) return page.equals("quit_dqx.php") ? one("result", "2") : fail(list, "0");
			if (!me.uuid.equals(uuid)) return fail(list, "0");
			if (me.quit) return fail(list, "Q");
			if (me.suspended) return fail(list, "U");
		}
		String myId = me == null ? "" : me.id;
		List<Map<String, String>> rows = new ArrayList<>();
		Room r = room(f.get("room_id"));
		Corres c;
		switch (page) {
		case "get_main_room.php":
			for (Room x : rooms) {
				Account u = accounts.get(x.user);
				if (blocked(myId, x.user) || !in(f.get("category"), x.category) || !in(f.get("age"), u.age) || !in(f.get("sex"), u.sex)
						|| !in(f.get("live_flag"), yn(x.live)) || !in(f.get("answer_count"), yn(!answers(x).isEmpty()))
						|| !x.comment.contains(f.getOrDefault("keyword", ""))) continue;
				rows.add(post(x, x.id, x.user, x.comment, x.time));
			}
			return page(rows, "number", f);
		case "get_latest.php":
			for (String[] n : news)
				rows.add(obj("result", "1", "news_id", n[1], "site_name", n[2], "title", n[3], "hb_count", n[4], "fb_count", n[5],
						"tw_count", n[6], "url", n[7], "time", n[8]));
			return page(rows, "news_id", f);
		case "get_my_main_room.php":
			for (Room x : rooms) {
				if (!x.user.equals(myId)) continue;
				Map<String, String> row = post(x, x.id, x.user, x.comment, x.time);
				row.put("check_flag", yn(x.checked));
				rows.add(row);
			}
			return page(rows, "number", f);
		case "get_my_main_chat.php":
			for (Reply p : replies) {
				Room main = room("" + p.room);
				if (p.user.equals(myId) && !main.user.equals(myId))
					rows.add(corresRow(p.id, main, me, accounts.get(main.user), p.comment, p.time));
			}
			return page(rows, "room_id", f);
		case "get_my_corres_room.php":
			for (Corres x : corresRooms) {
				if (!x.a.equals(myId) && !x.b.equals(myId)) continue;
				Message latest = null;
				boolean unread = false;
				for (Message m : messages) {
					if (m.room != x.id) continue;
					if (latest == null || m.time.compareTo(latest.time) >= 0) latest = m;
					unread |= !m.from.equals(myId) && !m.read;
				}
				if (latest == null) continue;
				Map<String, String> row = corresRow(x.id, room("" + x.main), accounts.get(latest.from),
						accounts.get(latest.from.equals(x.a) ? x.b : x.a), latest.comment, latest.time);
				row.put("check_flag", yn(!unread));
				rows.add(row);
			}
			return page(rows, "room_id", f);
		case "get_main_chat.php":
			if (r == null) return array(rows);
			Map<String, String> first = post(r, r.id, r.user, r.comment, r.time);
			first.put("corres_flag", "N");
			rows.add(first);
			for (Reply p : answers(r)) {
				if (blocked(myId, p.user)) continue;
				Map<String, String> row = post(r, p.id, p.user, p.comment, p.time);
				row.put("corres_flag", yn(p.corres));
				rows.add(row);
			}
			if (r.user.equals(myId)) r.checked = true;
			return array(rows);
		case "close_my_room.php":
			if (r == null || !r.user.equals(myId) || !r.live) return one("result", "2");
			r.live = false;
			return one("result", "1");
		case "add_main_room.php":
			String category = f.getOrDefault("category", ""), comment = f.getOrDefault("comment", "");
			if (!category.matches("[1-9]|1[0-2]") || comment.isBlank()) return one("result", "0");
			Room n = new Room();
			for (Room x : rooms) n.id = Math.max(n.id, x.id);
			n.id++;
			n.user = myId;
			n.category = category;
			n.comment = comment;
			n.time = now();
			n.live = n.checked = true;
			rooms.add(n);
			return one("result", "1", "room_id", "" + n.id);
		case "get_corres_chat.php":
			c = corres(f.get("room_id"));
			if (c == null || !c.a.equals(myId) && !c.b.equals(myId)) return array(rows);
			for (Message m : messages) {
				if (m.room != c.id) continue;
				Account u = accounts.get(m.from);
				rows.add(obj("result", "1", "room_id", "" + c.id, "from_id", u.id, "from_user_name", u.name, "from_age", u.age,
						"from_sex", u.sex, "from_area", u.area, "comment", m.comment, "time", m.time));
				if (!m.from.equals(myId)) m.read = true;
			}
			rows.sort(Comparator.comparing(m -> m.get("time")));
			return array(rows);
		case "add_corres_chat.php":
			Account to = accounts.get(f.get("to_id"));
			Room main = room(f.get("main_room_id"));
			String text = f.getOrDefault("comment", "");
			if (to == null || main == null || text.isBlank()) return one("result", "0");
			c = findCorres(myId, to.id, main.id);
			if (c == null) {
				c = new Corres();
				for (Corres x : corresRooms) c.id = Math.max(c.id, x.id);
				c.id++;
				c.main = main.id;
				c.a = myId;
				c.b = to.id;
				corresRooms.add(c);
			}
			Message m = new Message();
			m.room = c.id;
			m.from = myId;
			m.comment = text;
			m.time = now();
			messages.add(m);
			return one("result", "1", "room_id", "" + c.id);
		case "get_block_list.php":
			for (String[] b : blocks)
				if (b[0].equals(myId)) rows.add(obj("result", "1", "block_id", b[1], "block_name", accounts.get(b[1]).name));
			return array(rows);
		case "del_block_list.php":
			return one("result", blocks.removeIf(b -> b[0].equals(myId) && b[1].equals(f.get("block_id"))) ? "1" : "2");
		case "add_block_list.php":
			String blockId = f.get("block_id");
			if (!accounts.containsKey(blockId) || blockId.equals(myId)) return one("result", "0");
			if (blocked(myId, blockId)) return one("result", "2");
			if (blocks.stream().filter(b -> b[0].equals(myId)).count() >= BLOCK_MAX) return one("result", "9");
			blocks.add(new String[] { myId, blockId });
			return one("result", "1");
		case "delete_my_comment.php":
			if (r == null) return one("result", "2");
			if (!r.live) return one("result", "4");
			return one("result", replies.removeIf(p -> p.room == r.id && p.user.equals(myId)) ? "1" : "2");
		case "check_corres_room.php":
			c = findCorres(myId, f.getOrDefault("to_id", ""), num(f.get("main_room_id")));
			return c == null ? one("result", "1") : one("result", "2", "room_id", "" + c.id);
		case "add_report_count.php":
			Account reported = accounts.get(f.get("report_id"));
			if (reported == null) return one("result", "2");
			reported.reports++;
			return one("result", "1");
		case "quit_dqx.php":
			me.quit = true;
			return one("result", "1");
		case "req_user_info_pass.php":
			if (f.getOrDefault("mail_address", "").isBlank()) return one("result", "0");
			me.pass = "";
			for (int i = 0; i < 8; i++) me.pass += "abcdefghijkmnpqrstuvwxyz23456789".charAt(random.nextInt(32));
			return one("result", "1", "user_pass", me.pass);
		case "mod_user_info_pass.php":
			String pass = f.getOrDefault("user_pass", "");
			if (pass.isEmpty()) return one("result", "0");
			me.pass = pass;
			return one("result", "1", "user_pass", pass);
		case "mod_user_info_name.php":
			me.name = f.getOrDefault("user_name", "");
			return one("result", "1", "user_name", me.name);
		case "mod_user_info_age.php":
			String age = f.getOrDefault("user_age", "").replace("非公開", "U");
			if (!age.matches("[1-6U]")) return one("result", "0");
			me.age = age;
			return one("result", "1", "user_age", age);
		case "mod_user_info_sex.php":
			String sex = f.getOrDefault("user_sex", "");
			if (!sex.matches("[MFU]")) return one("result", "0");
			me.sex = sex;
			return one("result", "1", "user_sex", sex);
		case "mod_user_info_area.php":
			me.area = f.getOrDefault("user_area", "");
			return one("result", "1", "user_area", me.area);
		default:
			throw new IllegalStateException(page);
		}
	}

	// スレッドの投稿（最初の投稿か返信）1行。room_id はスレッドの room_id
	private static Map<String, String> post(Room r, int number, String user, String comment, String time) {
		Account u = accounts.get(user);
		return obj("result", "1", "room_id", "" + r.id, "number", "" + number, "user_id", u.id, "user_name", u.name, "age", u.age,
				"sex", u.sex, "area", u.area, "category", r.category, "comment", comment, "time", time,
				"answer_count", "" + answers(r).size(), "live_flag", yn(r.live));
	}

	// 自分の返信・個別メッセージの一覧の1行
	private static Map<String, String> corresRow(int id, Room main, Account from, Account to, String comment, String time) {
		return obj("result", "1", "room_id", "" + id, "main_room_id", "" + main.id, "main_comment", main.comment,
				"main_time", main.time, "main_user_id", main.user, "from_id", from.id, "from_user_name", from.name,
				"to_id", to.id, "to_user_name", to.name, "from_age", from.age, "from_sex", from.sex, "from_area", from.area,
				"to_age", to.age, "to_sex", to.sex, "to_area", to.area, "category", main.category, "comment", comment, "time", time);
	}

	// (time, 番号) の新しい順に並べ、(last_time, last_number) より古いものを最大 PAGE_SIZE 件返す。番号 0 は先頭から
	private static String page(List<Map<String, String>> rows, String key, Map<String, String> f) {
		String lastTime = f.get("last_time");
		int lastNumber = num(f.containsKey("last_id") ? f.get("last_id") : f.get("last_number"));
		rows.sort(Comparator.comparing((Map<String, String> m) -> m.get("time")).thenComparingInt(m -> num(m.get(key))).reversed());
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> m : rows) {
			int t = lastTime == null ? -1 : m.get("time").compareTo(lastTime);
			if (t < 0 || t == 0 && (lastNumber == 0 || num(m.get(key)) < lastNumber)) out.add(m);
			if (out.size() == PAGE_SIZE) break;
		}
		return array(out);
	}

	private static List<Reply> answers(Room r) {
		List<Reply> out = new ArrayList<>();
		for (Reply p : replies) if (p.room == r.id) out.add(p);
		out.sort(Comparator.comparing((Reply p) -> p.time).thenComparingInt(p -> p.id));
		return out;
	}

	private static Room room(String id) {
		for (Room r : rooms) if (("" + r.id).equals(id)) return r;
		return null;
	}

	private static Corres corres(String id) {
		for (Corres c : corresRooms) if (("" + c.id).equals(id)) return c;
		return null;
	}

	private static Corres findCorres(String user1, String user2, int main) {
		for (Corres c : corresRooms)
			if (c.main == main && (c.a.equals(user1) && c.b.equals(user2) || c.a.equals(user2) && c.b.equals(user1))) return c;
		return null;
	}

	private static boolean blocked(String user, String other) {
		for (String[] b : blocks) if (b[0].equals(user) && b[1].equals(other)) return true;
		return false;
	}

	// 条件（カンマ区切り）がなければ通す
	private static boolean in(String list, String value) {
		return list == null || Arrays.asList(list.split(",")).contains(value);
	}

	private static boolean yes(String s) {
		return s.equals("Y");
	}

	private static String yn(boolean b) {
		return b ? "Y" : "N";
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	private static Map<String, String> obj(String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		return m;
	}

	private static String one(String... kv) {
		return json(obj(kv));
	}

	private static String fail(boolean list, String result) {
		return list ? "[" + one("result", result) + "]" : one("result", result);
	}

	private static String array(List<Map<String, String>> rows) {
		if (rows.isEmpty()) return fail(true, "9");
		StringBuilder sb = new StringBuilder("[");
		for (Map<String, String> m : rows) sb.append(sb.length() > 1 ? "," : "").append(json(m));
		return sb.append("]").toString();
	}

	private static String json(Map<String, String> m) {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, String> e : m.entrySet())
			sb.append(sb.length() > 1 ? "," : "").append(quote(e.getKey())).append(':').append(quote(e.getValue()));
		return sb.append("}").toString();
	}

	private static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : s.toCharArray()) {
			if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
			else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
			else sb.append(ch);
		}
		return sb.append('"').toString();
	}
}
