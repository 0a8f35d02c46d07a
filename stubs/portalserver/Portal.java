/*
 * Portal server replacement, working side: the portal's data in memory (seeded from portal-data.json), its
 * sessions, and one handler for each /Api/... path the app calls. Logins (password with an MFA code step,
 * PIN, stored session), lists filtered by the request's branch, customer, tree node and dates, and the state
 * changes later lists show (tasks and news hidden and restored, hours released, passwords changed and reset,
 * chats sent, archived, deleted, files stored and served, settings saved). PortalServer carries the HTTP side.
 */
package portalserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;

final class Portal {
    /**
     * Answer text for code 600, which user() raises whenever the request's SessionID is not in
     * sessions.
     */
    private static final String EXPIRED = "Ihre Sitzung ist abgelaufen. Bitte melden Sie sich erneut an.";
    private static final String NONE = "00000000-0000-0000-0000-000000000000";
    /**
     * YMD (yyyyMMdd) is the form of every stored day field once the constructor has run, and day()
     * and date() parse only that form. STAMP (yyyyMMddHHmmss) is the form of message times, chat
     * absence bounds and the "t" sort key. DE, SHOWN and DAY only format values for display.
     */
    private static final DateTimeFormatter YMD = DateTimeFormatter.BASIC_ISO_DATE, DE = DateTimeFormatter.ofPattern("dd.MM.yyyy"),
            STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss"), SHOWN = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm"),
            DAY = DateTimeFormatter.ofPattern("EEEE, dd.MM.yyyy", Locale.GERMANY);
    // organisation tree, by the app's level numbers -1 (branch) .. 3 (assignment), stored at index level + 1
    private static final String[] TABLE = {"branches", "customers", "orders", "positions", "assignments"},
            ID = {"ID", "KundenID", "AuftragID", "PosID", "EinsID"}, UP = {"", "NLId", "KDid", "VBid", "POSid"},
            NAV_NAME = {"Niederlassung", "KundenName", "VBName", "PosName", "EinsName"},
            NAV_ID = {"NiederID", "KundenID", "VBID", "PosID", "EinsID"},
            LEVEL = {"Niederlassung", "Kunde", "Auftrag", "Position", "Einsatz"},
            ALL = {"", "Keine Auswahl", "Alle Aufträge", "Alle Positionen", "Alle Einsätze"};

    /**
     * Each route gets the parsed request body and returns the whole answer envelope built by
     * answer() or ok().
     */
    interface Handler { JsonObject handle(JsonObject req); }

    /**
     * Thrown anywhere inside a handler to end the request. call() turns it into an answer with
     * this code, the message as ErrorText and an empty Obj.
     */
    static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String text) { super(text); this.code = code; }
    }

    /**
     * The parsed seed, changed in place by the handlers. Every later list reads these same
     * objects, so a state change shows up in the next request without any extra step.
     */
    private final JsonObject db;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();    // SessionID -> UserName
    /**
     * PinIDs are random UUIDs, and each registerPin call adds another entry, so a user can hold
     * several PINs at once.
     */
    private final Map<String, JsonObject> pins = new HashMap<>();    // PinID -> {User, Pin}
    /**
     * An entry gets a "code" in step 2 and a "tries" counter whenever forgotPasswordSet rejects a
     * code for its user.
     */
    private final Map<String, JsonObject> resets = new HashMap<>();  // SessionRequestID -> {User, hsh, code}
    /**
     * One pending code per user. A new first step overwrites it, and a successful second step
     * removes it.
     */
    private final Map<String, String> mfaCodes = new HashMap<>();    // UserName -> code sent
    /**
     * Lets the follow-up Auth0 request, which carries only SelectedUserName and the DeviceID, find
     * the e-mail again.
     */
    private final Map<String, String> auth0Mails = new HashMap<>();  // DeviceID -> e-mail whose users it was offered
    /**
     * Source of every six-digit code: MFA, reset display code and reset confirmation.
     */
    private final SecureRandom random = new SecureRandom();

    /**
     * Builds the in-memory data from the JSON seed and registers every route. The date rewrite
     * must finish before any handler runs, because the handlers parse those fields as yyyyMMdd.
     */
    Portal(String seed) {
        db = JsonParser.parseString(seed).getAsJsonObject();
        LocalDate today = LocalDate.now();
        // Seed dates are whole-day offsets from today. A "von" of -3 becomes the day three days
        // ago in yyyyMMdd, and 0 becomes today. The values are rewritten in place, so each one is
        // turned into a date exactly once.
        for (String table : List.of("assignments", "timesheets", "absences", "shifts", "tasks", "news"))
            for (JsonObject o : all(table))
                for (String k : List.of("d", "von", "bis"))
                    if (o.has(k)) o.addProperty(k, today.plusDays(o.get(k).getAsInt()).format(YMD));
        // Message times are minute offsets. A value of -90 becomes the stamp of 90 minutes ago.
        // Because stamps are fixed-width digit strings, sorting them as text sorts them by time,
        // which messages() relies on.
        for (JsonObject m : all("messages")) m.addProperty("t", LocalDateTime.now().plusMinutes(m.get("t").getAsInt()).format(STAMP));
        // Gives each assignment a display name such as "Name (Ref)". An unknown worker yields an
        // empty name, because s() returns "" for a null object.
        for (JsonObject a : all("assignments")) a.addProperty("Anzeigename", s(worker(s(a, "PersonalNr")), "Name") + " (" + s(a, "BestellRef") + ")");

        // Paths are matched exactly, case included, through a HashMap lookup in call().
        on("/Api/Portal/RegisterPortalUserV6", this::passwordLogin);
        on("/Api/Portal/RegisterPortalUserAuth0V2", this::auth0Login);
        on("/Api/Portal/LoginPortalUserV6", this::pinOrSessionLogin);
        on("/Api/WebClient/RegisterWebClientPin", this::registerPin);
        on("/Api/Portal/PasswortWechsel", this::changePassword);
        on("/Api/Portal/getPasswortVergessenInfoV2", this::forgotPasswordInfo);
        on("/Api/Portal/PasswortVergessenStep2V4", this::forgotPasswordCheck);
        on("/Api/Portal/PasswortSetzenV4", this::forgotPasswordSet);
        // Stores the push id on the user. Nothing is sent to it here.
        on("/Api/Portal/RegisterPortalPushV2", r -> { user(r).addProperty("PushId", s(r, "PushId")); return ok(); });
        on("/Api/Portal/V1/getSingleInfoV2", this::singleInfo);
        // Marks a landing page read, so singleInfo offers the next unread one.
        on("/Api/Allgemein/V1/setLandingPageReadV2", r -> { addOnce(user(r).getAsJsonArray("readLandingPages"), s(r, "LandingPageID")); return ok(); });
        on("/Api/Portal/V1/getProfileListeV2", this::profile);
        on("/Api/Portal/V1/setNewNiederlassungV3", this::changeBranch);
        on("/Api/Portal/V1/getNiederlassungListeV3", this::branches);
        // The level passed is the parent's level, and the field named is where the request carries
        // the parent's id. Level 0 with "NLId" lists a branch's customers, and so on down to level
        // 3 with "POSid", which lists a position's assignments.
        on("/Api/Portal/getKundenListeV3", r -> treeList(r, 0, "NLId"));
        on("/Api/Portal/V1/getAuftragListeV3", r -> treeList(r, 1, "KDid"));
        on("/Api/Portal/V1/getPositionsListeV3", r -> treeList(r, 2, "VBid"));
        on("/Api/Portal/V1/getEinsatzListeV3", r -> treeList(r, 3, "POSid"));
        on("/Api/Portal/getAnwesenheitenV3", this::attendance);
        on("/Api/Portal/V1/getFreigabelisteV2", this::releaseList);
        on("/Api/Portal/V1/setFreigabeV2", this::release);
        on("/Api/Portal/V1/getAbwesenheitsListV2", this::absences);
        // Contacts are the Kontakte array of the user's current branch, returned as stored.
        on("/Api/Portal/V1/getKontaktListeV2", r -> { JsonObject b = branch(user(r));
            return ok("Ueberschrift", "Ihre Niederlassung " + s(b, "Anzeigename"), "List", b.getAsJsonArray("Kontakte")); });
        on("/Api/Portal/V1/getEqualPayListV2", this::equalPay);
        on("/Api/Portal/getPlandaySchichtenV2", this::shifts);
        on("/Api/Portal/V1/getBerichtV2", this::report);
        on("/Api/Portal/getAufgabenListeV3", this::tasks);
        on("/Api/Portal/setAufgabenStateV1", this::setTaskState);
        // Hidden tasks are those with State 2. setTaskState moves them there and back.
        on("/Api/Portal/getAufgabenAusgeblendetListeV1", r -> ok("List", arr(userTasks(user(r), 2).stream().map(this::taskItem))));
        on("/Api/Portal/V1/setLanguageV1", r -> { user(r).addProperty("CultureCode", s(r, "NewCultureCode")); return ok(); });
        on("/Api/Portal/getAktuellesListeV4", r -> newsList(r, false, false));
        on("/Api/Portal/getAktuellesAusgeblendetListeV1", r -> newsList(r, false, true));
        on("/Api/Portal/getAktuellesMikListe", r -> newsList(r, true, false));
        on("/Api/Portal/setAktuellesStateV1", this::setNewsState);
        on("/Api/Portal/V1/getNewsItemV2", this::newsItem);
        on("/Api/Portal/getNewsMikItem", this::newsItem);
        on("/Api/Portal/getChatUebersichtListeV2", this::chatOverview);
        on("/Api/Portal/setChatDisponentGroupSettingV1", this::silenceAccount);
        on("/Api/Portal/setArchivStateV1", this::archiveChat);
        on("/Api/Portal/getChatListeV2", this::chatList);
        on("/Api/Portal/sendChatV2", this::sendChat);
        on("/Api/Portal/sendChatWithFile", this::sendChat);
        on("/Api/Portal/GetFileV1", this::file);
        on("/Api/WebClient/GetFileV1", this::file);
        on("/Api/Portal/DeleteMessageV1", this::deleteMessage);
        on("/Api/Portal/setUploadDisclaimerAccept", r -> { user(r).addProperty("ChatUploadDisclaimerAccepted", 1); return ok(); });
        on("/Api/Portal/getListOfMiksForchatV2", this::chatContacts);
        on("/Api/Portal/getChatDisponentAbwesenheitV1", this::chatAbsence);
        on("/Api/Portal/setChatDisponentAbwesenheitV1", this::setChatAbsence);
        on("/Api/Portal/getChatArchivListeV1", this::archivedChats);
        on("/Api/Portal/setChatUnarchivChatsV1", this::unarchiveChats);
        // Lists every account of the user, visible or not, with its current visible flag.
        on("/Api/Portal/getKontenListeV2", r -> ok("List", arr(objs(user(r).getAsJsonArray("Accounts")).stream().map(a ->
                obj("ID", s(a, "ID"), "Anzeigename", name(s(a, "ID")), "isVisible", n(a, "visible"), "typ", 0)))));
        // Rewrites the visible flag of every account: each one listed in ListoAccounts becomes 1
        // and every other one 0. An empty list therefore hides all accounts from the chat overview
        // and the badge.
        on("/Api/Portal/setChatDisponentAccountsV1", r -> { for (JsonObject a : objs(user(r).getAsJsonArray("Accounts")))
            a.addProperty("visible", contains(r.getAsJsonArray("ListoAccounts"), s(a, "ID")) ? 1 : 0); return ok(); });
    }

    /**
     * Registering the same path a second time would replace the earlier handler.
     */
    private void on(String path, Handler h) { routes.put(path, h); }

    /** Answers one request; null for a path the portal does not have. */
    synchronized JsonObject call(String path, JsonObject req) {
        // An unknown path gives null, which leaves the HTTP answer to the caller.
        Handler h = routes.get(path);
        if (h == null) return null;
        try {
            // synchronized serialises all handlers, which share the db tree and the maps without
            // any other locking.
            return h.handle(req);
        } catch (Fail f) {
            // Only Fail becomes an error answer. Any other runtime exception from a handler, such
            // as a parse error on bad input, leaves call().
            return answer(f.code, f.getMessage(), new JsonObject());
        }
    }

    // ---- logins, sessions, passwords ----

    private JsonObject passwordLogin(JsonObject r) {
        // The user name is matched case-insensitively, but the password must match exactly.
        JsonObject u = one("users", "UserName", s(r, "UserName"));
        if (u == null || !s(u, "Password").equals(s(r, "Password"))) throw new Fail(1, "Benutzername oder Passwort ist falsch.");
        return login(u, r);
    }

    /** Password and Auth0 logins: users with MFA first get a code sent and must send it back as TOTP. */
    private JsonObject login(JsonObject u, JsonObject r) {
        // Both password and Auth0 logins pass through here, so both get the MFA step.
        String name = s(u, "UserName");
        if (n(u, "MFA") == 1) {
            // First round: the request has no TOTP. A code is stored and printed to the console in
            // place of sending it, and the answer carries only RequireMFA, with no session.
            if (s(r, "TOTP").isEmpty()) {
                // %06d pads with zeros, so a draw of 4217 gives "004217". Every code is exactly
                // six digits.
                String code = String.format("%06d", random.nextInt(1_000_000));
                mfaCodes.put(name, code);
                System.out.println("Portal server: MFA code for " + name + " sent to " + s(u, "EMail") + ": " + code);
                return ok("RequireMFA", "1");
            }
            // Second round: the code must equal the stored one. A user with no pending code has
            // null stored, which never equals a string, so that also fails.
            if (!s(r, "TOTP").equals(mfaCodes.get(name))) throw new Fail(1, "Der Sicherheitscode ist ungültig.");
            // Removing the code makes it single-use. A repeated login with the same TOTP has to
            // start over.
            mfaCodes.remove(name);
        }
        // Each successful login opens a fresh random session. Older sessions of the same user stay
        // valid.
        return ok(loginData(u, UUID.randomUUID().toString(), r));
    }

    private JsonObject auth0Login(JsonObject r) {
        // the choice among the offered users comes back with the chosen user name only (and the same DeviceID)
        String pick = s(r, "SelectedUserName"), mail = s(r, "EMail").isEmpty() ? auth0Mails.getOrDefault(s(r, "DeviceID"), "") : s(r, "EMail");
        List<JsonObject> found = all("users").stream().filter(u -> !mail.isEmpty() && s(u, "EMail").equalsIgnoreCase(mail)
                && (pick.isEmpty() || s(u, "UserName").equalsIgnoreCase(pick))).toList();
        if (found.isEmpty()) throw new Fail(1, "Zu dieser E-Mail-Adresse gibt es keinen Zugang zum Kundenportal.");
        // Several portal users share the e-mail. The app must choose one, so the mail is
        // remembered for this device and the choice list goes back as a JSON string, not an array.
        if (found.size() > 1) {
            auth0Mails.put(s(r, "DeviceID"), mail);
            return ok("UserSelection", 1, "UserList", arr(found.stream().map(u ->
                    obj("UserName", s(u, "UserName"), "VollerName", s(u, "VollerName"), "NL", s(branch(u), "Anzeigename")))).toString());
        }
        JsonObject res;
        // Login errors, such as a wrong MFA code, are not thrown. They are folded into
        // RegisterResult so that the outer answer still has Code 0 and UserSelection 0.
        try {
            res = login(found.get(0), r);
        } catch (Fail f) {
            res = answer(f.code, f.getMessage(), new JsonObject());
        }
        // Obj is the login data, the RequireMFA marker, or an empty object on failure. The outer
        // Code and ErrorText are copied into it, so the app reads the result from the nested
        // string.
        JsonObject result = res.getAsJsonObject("Obj");
        result.add("Code", res.get("Code"));
        result.add("ErrorText", res.get("ErrorText"));
        return ok("UserSelection", 0, "RegisterResult", result.toString());
    }

    /** tp 3: PIN login with a PinID from RegisterWebClientPin; tp 2: login with a stored session id. */
    private JsonObject pinOrSessionLogin(JsonObject r) {
        // Any tp other than 3 is treated as the stored-session login.
        if (n(r, "tp") == 3) {
            JsonObject pin = pins.get(s(r, "PinID"));
            // Code 600 is the same code an expired session gets.
            if (pin == null) throw new Fail(600, "Ihre PIN ist nicht mehr gültig. Bitte melden Sie sich mit Benutzername und Passwort an.");
            // The client does not send the PIN itself. It sends the standard Base64 of SHA-256
            // over the PinID followed by the four digits, and the server rebuilds that value from
            // the stored plain PIN and compares exactly.
            if (!s(r, "Pin").equals(Base64.getEncoder().encodeToString(sha256(s(r, "PinID") + s(pin, "Pin")))))
                throw new Fail(1, "Die PIN ist falsch.");
            return ok(loginData(one("users", "UserName", s(pin, "User")), UUID.randomUUID().toString(), r));
        }
        // A stored session works only if its id is still in sessions, which are held in memory
        // since this Portal was built. Otherwise user() fails with 600. The same id is put back,
        // so the session keeps working.
        return ok(loginData(user(r), s(r, "SessionID"), r));
    }

    /** The login answer's Obj: session id, the user, the modules and the tree node to start with. */
    private JsonObject loginData(JsonObject u, String sessionId, JsonObject r) {
        // A session maps to the user name, not to the user object, so user() looks the user up
        // afresh on every request.
        sessions.put(sessionId, s(u, "UserName"));
        JsonObject o = obj("SessionID", sessionId, "UserName", s(u, "UserName"), "VollerName", s(u, "VollerName"),
                "Firma", s(u, "Firma"), "EMail", s(u, "EMail"), "CultureCode", s(u, "CultureCode"), "UserTyp", n(u, "UserTyp"),
                "HasPlanday", n(u, "HasPlanday"), "Module", n(u, "Module"), "PassWChangeState", n(u, "PassWChangeState"), "PwDays", n(u, "PwDays"),
                "ChatUploadDisclaimerAccepted", n(u, "ChatUploadDisclaimerAccepted"), "SelectedNavigation", startNavigation(u));
        // n() gives 0 for a missing field, so a request without BuildNr never gets the version
        // notice.
        int build = n(r, "BuildNr"), min = n(db, "minBuild");
        // With storeBuild 120 and minBuild 100, build 110 gets Action 0 ("new version available")
        // and build 90 gets Action 2 with the "no longer supported" text. Build 120 or later gets
        // no vc at all.
        if (build > 0 && build < n(db, "storeBuild"))
            o.add("vc", obj("Title", "Neue Version", "Action", build < min ? 2 : 0, "StoreLinkAnzeigen", true, "Text", build < min
                    ? "Diese Version wird nicht mehr unterstützt. Bitte aktualisieren Sie die App." : "Eine neue Version der App ist verfügbar."));
        return o;
    }

    /**
     * A user whose own customer belongs to his current branch starts at that customer (level 0).
     * Otherwise he starts at the branch (level -1), which is also the result after changeBranch
     * moves him to another branch.
     */
    private JsonObject startNavigation(JsonObject u) {
        JsonObject customer = one("customers", "KundenID", s(u, "KundenID"));
        JsonObject nav = customer != null && s(customer, "NLId").equalsIgnoreCase(s(u, "NL"))
                ? navigation(0, s(customer, "KundenID")) : navigation(-1, s(u, "NL"));
        // BrandLayout comes from the branch, not from the tree node.
        nav.addProperty("BrandLayout", s(branch(u), "Brand"));
        return nav;
    }

    /**
     * Every data handler calls this first, even those that discard the result, to enforce a live
     * session.
     */
    private JsonObject user(JsonObject r) {
        String name = sessions.get(s(r, "SessionID"));
        if (name == null) throw new Fail(600, EXPIRED);
        return one("users", "UserName", name);
    }

    /**
     * Unlike changePassword, the password here is compared as sent, without Base64 decoding.
     */
    private JsonObject registerPin(JsonObject r) {
        JsonObject u = user(r);
        if (!s(u, "Password").equals(s(r, "Password"))) throw new Fail(1, "Das Passwort ist falsch.");
        // Exactly four ASCII digits. "12345" and "12a4" both fail with code -2.
        if (!s(r, "Pin").matches("\\d{4}")) throw new Fail(-2, "Die PIN muss aus vier Ziffern bestehen.");
        String pinId = UUID.randomUUID().toString();
        // The PIN is stored as the plain digits, because the PIN login check hashes it together
        // with the PinID.
        pins.put(pinId, obj("User", s(u, "UserName"), "Pin", s(r, "Pin")));
        return ok("PinID", pinId);
    }

    /**
     * All three password fields arrive Base64 encoded and are decoded before they are compared.
     */
    private JsonObject changePassword(JsonObject r) {
        JsonObject u = user(r);
        String old = decoded(s(r, "oldPassword")), pw = decoded(s(r, "newPassword"));
        if (!old.equals(s(u, "Password"))) throw new Fail(1, "Das bisherige Passwort ist nicht korrekt.");
        // The old password is checked before the confirmation, so a wrong old password is reported
        // even when the new ones differ too.
        if (!pw.equals(decoded(s(r, "newPasswordConfirm")))) throw new Fail(-2, "Die neuen Passwörter stimmen nicht überein.");
        setPassword(u, pw);
        return answer(0, "Ihr Passwort wurde geändert.", new JsonObject());
    }

    /**
     * Shared by change and reset. Any Fail here leaves the stored password unchanged.
     */
    private void setPassword(JsonObject u, String pw) {
        if (pw.equals(s(u, "Password"))) throw new Fail(-2, "Das neue Passwort muss sich vom bisherigen unterscheiden.");
        // CheckLevel 0 needs only six characters. Any other level needs eight characters with an
        // ASCII lower-case letter, an upper-case letter and a digit. "abcdef" passes level 0 only,
        // "Abcdefg1" passes both, and letters such as ä count as none of the classes.
        if (n(u, "CheckLevel") == 0 ? pw.length() < 6 : pw.length() < 8 || !pw.matches(".*[a-z].*") || !pw.matches(".*[A-Z].*") || !pw.matches(".*\\d.*"))
            throw new Fail(-2, "Das Passwort erfüllt die Anforderungen nicht.");
        u.addProperty("Password", pw);
        // Clearing both fields makes later login answers report no pending password change.
        u.addProperty("PassWChangeState", 0);
        u.addProperty("PwDays", 0);
    }

    /** Forgot password, step 1: the user proves himself by birthday (typ 0) or by typing a shown code (typ 1). */
    private JsonObject forgotPasswordInfo(JsonObject r) {
        // The user name is matched case-insensitively.
        JsonObject u = one("users", "UserName", s(r, "UserName"));
        if (u == null) throw new Fail(1, "Der Benutzername ist nicht bekannt.");
        // A user with a birthday proves himself by it (typ 0) and gets no code. Without one, a
        // code is generated and shown in the answer as "hsh", and the app must send it back in
        // step 2.
        boolean birthday = !s(u, "Birthday").isEmpty();
        String id = UUID.randomUUID().toString(), code = birthday ? "" : String.format("%06d", random.nextInt(1_000_000));
        // The reset is keyed by a new random id, which the app sends back as SessionID in step 2.
        resets.put(id, obj("User", s(u, "UserName"), "hsh", code));
        return ok("hsh", code, "SessionRequestID", id, "typ", birthday ? 0 : 1);
    }

    /** Step 2: checks the proof; then a confirmation code goes out by e-mail (typ 1) or, without one, by post (typ 2). */
    private JsonObject forgotPasswordCheck(JsonObject r) {
        // The SessionID here is the SessionRequestID from step 1, not a login session, so step 2
        // works without being logged in.
        JsonObject reset = resets.get(s(r, "SessionID"));
        JsonObject u = reset == null ? null : one("users", "UserName", s(reset, "User"));
        if (u == null || !s(u, "UserName").equalsIgnoreCase(s(r, "usr"))) throw new Fail(1, "Die Anfrage ist abgelaufen. Bitte beginnen Sie erneut.");
        String b = s(u, "Birthday");
        // The birthday is expected as at least eight characters and is cut 4/2/2. A birthday
        // "19800115" is hashed as the text "1980!01&15c" and compared as lower-case hex, with case
        // ignored. Without a birthday, the proof is the code stored in step 1.
        String proof = b.isEmpty() ? s(reset, "hsh") : hex(sha256(b.substring(0, 4) + "!" + b.substring(4, 6) + "&" + b.substring(6, 8) + "c"));
        if (!proof.equalsIgnoreCase(s(r, "hsh"))) throw new Fail(-2, "Die Angaben stimmen nicht mit unseren Daten überein.");
        // Without an e-mail the reset ends here. The entry is removed, and the answer says the
        // code comes by post (typ 2).
        if (s(u, "EMail").isEmpty()) {
            resets.remove(s(r, "SessionID"));
            return answer(0, "Sie erhalten Ihren Bestätigungscode in den nächsten Tagen per Post.", obj("typ", 2));
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        // Storing the code on the entry is what lets step 3 find this reset.
        reset.addProperty("code", code);
        System.out.println("Portal server: password reset code for " + s(u, "UserName") + " sent to " + s(u, "EMail") + ": " + code);
        return answer(0, "Wir haben Ihnen einen Bestätigungscode an " + s(u, "EMail").replaceAll("(?<=.).(?=[^@]*@)", "*") + " gesendet.",
                obj("typ", 1, "CheckLevel", n(u, "CheckLevel")));
    }

    private JsonObject forgotPasswordSet(JsonObject r) {
        // An entry matches only once step 2 has given it a code, and the code must equal keyfield
        // exactly, while the user name match ignores case.
        Map.Entry<String, JsonObject> reset = resets.entrySet().stream().filter(e -> s(e.getValue(), "User").equalsIgnoreCase(s(r, "usr"))
                && !s(e.getValue(), "code").isEmpty() && s(e.getValue(), "code").equals(s(r, "keyfield"))).findFirst().orElse(null);
        if (reset == null) { // a wrong code counts against the user's open resets; the fourth ends them, as the app counts
            // Every open reset of that user gains a try, not only the one the app meant. Resets
            // still waiting for step 2 count too.
            for (JsonObject open : resets.values()) if (s(open, "User").equalsIgnoreCase(s(r, "usr"))) open.addProperty("tries", n(open, "tries") + 1);
            // Four wrong codes delete those entries, so the fifth attempt is told the code is
            // invalid even if it is right.
            resets.values().removeIf(open -> n(open, "tries") >= 4);
            throw new Fail(1, "Der Bestätigungscode ist ungültig.");
        }
        // If the new password breaks the rules, setPassword throws before the entry is removed, so
        // the same code can be tried again with another password.
        setPassword(one("users", "UserName", s(reset.getValue(), "User")), decoded(s(r, "pwd")));
        resets.remove(reset.getKey());
        return answer(0, "Ihr neues Passwort ist gespeichert. Sie können sich jetzt anmelden.", new JsonObject());
    }

    // ---- dashboard, profile, branches, organisation tree ----

    private JsonObject singleInfo(JsonObject r) {
        // Dashboard tile data, chosen by iT. Every section also carries the chat badge, the
        // language, and possibly a promotion and a landing page.
        JsonObject u = user(r);
        JsonObject o = obj("ChatBadge", chatBadge(u), "CultureCode", s(u, "CultureCode"));
        LocalDate today = LocalDate.now();
        String kd = s(r, "kdid");
        // Scope: the customer's assignments when kdid is given, otherwise those of the requested
        // branch, or of the user's own branch when nlid is empty.
        List<JsonObject> assignments = kd.isEmpty() ? under(-1, or(s(r, "nlid"), s(u, "NL"))) : under(0, kd);
        switch (s(r, "iT")) {
            case "24" -> {
                List<JsonObject> tasks = userTasks(u, 1);
                // Counts are sent as strings.
                with(o, "Zahl1", "" + tasks.size(), "Text1", tasks.isEmpty() ? "Keine offenen Aufgaben" : s(tasks.get(0), "Text1"), "Text2", "Aufgaben");
            }
            case "21" -> {
                List<JsonObject> active = assignments.stream().filter(a -> active(a, today)).toList();
                // Present means having a timesheet for today. The denominator is the assignments
                // running today.
                long present = active.stream().filter(a -> timesheet(a, today) != null).count();
                // DateVon and DateBis span the current Monday-to-Sunday week.
                with(o, "Zahl1", "" + present, "Zahl2", "" + active.size(), "DateVon", today.with(DayOfWeek.MONDAY).format(YMD),
                        "DateBis", today.with(DayOfWeek.SUNDAY).format(YMD));
            }
            case "20" -> {
                // Open timesheets across all dates. Sorting yyyyMMdd strings sorts them by day, so
                // the range runs from the oldest to the newest open day, or is today alone when
                // nothing is open.
                List<String> days = open(assignments, LocalDate.MIN, LocalDate.MAX).stream().map(t -> s(t, "d")).sorted().toList();
                with(o, "Zahl1", "" + days.size(), "DateVon", days.isEmpty() ? today.format(YMD) : days.get(0),
                        "DateBis", days.isEmpty() ? today.format(YMD) : days.get(days.size() - 1));
            }
            case "25" -> {
                List<JsonObject> news = news(u, or(s(r, "nlid"), s(u, "NL")), false, false);
                JsonObject first = news.isEmpty() ? new JsonObject() : news.get(0);
                // Text3 is the newest item's day in dd.MM.yyyy, or empty when there are no news.
                with(o, "Zahl1", "" + news.size(), "Text1", s(first, "Text1"), "Text2", s(first, "Text2"), "Text3", day(first, "d").map(DE::format).orElse(""));
                // the password state once a refresh, with the last section: HomeFragment opens a dialog for each answer that
                // carries it, and MainActivity's check 200 ms after opening the home opens one for a state already received
                with(o, "PassWChangeState", n(u, "PassWChangeState"), "PwDays", n(u, "PwDays"));
            }
            // An unknown section fails the whole request with code 1.
            default -> throw new Fail(1, "Unbekannter Bereich.");
        }
        // Only the first promotion is ever sent.
        if (db.getAsJsonArray("promotions").size() > 0) o.add("ap", db.getAsJsonArray("promotions").get(0));
        // Offers the first landing page not in the user's readLandingPages, one at a time, until
        // each one is marked read.
        all("landingpages").stream().filter(lp -> !contains(u.getAsJsonArray("readLandingPages"), s(lp, "landingpage_id")))
                .findFirst().ifPresent(lp -> o.add("lp", landingPage(s(lp, "landingpage_id"))));
        return ok(o);
    }

    private JsonObject profile(JsonObject r) {
        JsonObject u = user(r);
        // as FormAdapter reads it: the third row opens the branch picker, and only a Typ 2 row can be used
        List<JsonObject> list = new ArrayList<>(objs(u.getAsJsonArray("Profil")).stream().map(p -> with(p.deepCopy(), "Typ", 1)).toList());
        // The branch row goes in at index 2, or at the end when there are fewer than two rows, so
        // a single profile row puts it second. It gets Typ 2 only when the user has more than one
        // branch.
        list.add(Math.min(2, list.size()), obj("Name", "Niederlassung", "Bezeichunung", s(branch(u), "Anzeigename"), "Typ", u.getAsJsonArray("Branches").size() > 1 ? 2 : 1));
        return ok("List", arr(list));
    }

    private JsonObject changeBranch(JsonObject r) {
        JsonObject u = user(r);
        // The check ignores case, so the id is taken from the branches table and NL keeps the
        // table's spelling of the id.
        if (!contains(u.getAsJsonArray("Branches"), s(r, "nlid"))) throw new Fail(1, "Diese Niederlassung ist Ihnen nicht zugeordnet.");
        u.addProperty("NL", s(one("branches", "ID", s(r, "nlid")), "ID"));
        // A branch change always restarts the navigation at branch level.
        JsonObject nav = navigation(-1, s(u, "NL"));
        nav.addProperty("BrandLayout", s(branch(u), "Brand"));
        return ok("SelectedNavigation", nav);
    }

    private JsonObject branches(JsonObject r) {
        JsonObject u = user(r);
        // Case-insensitive substring match on the display name. An empty filter keeps every
        // branch.
        String filter = s(r, "filter").toLowerCase();
        return ok("List", arr(u.getAsJsonArray("Branches").asList().stream().map(id -> one("branches", "ID", id.getAsString()))
                .filter(b -> s(b, "Anzeigename").toLowerCase().contains(filter))
                .map(b -> obj("ID", s(b, "ID"), "Anzeigename", s(b, "Anzeigename"), "Email", s(b, "Email")))));
    }

    /** The children of a tree node, led by the "all / no selection" entry. */
    private JsonObject treeList(JsonObject r, int level, String parentField) {
        // Called only for the session check.
        user(r);
        // The leading entry uses the child level's id field, such as KundenID when customers are
        // listed.
        JsonArray list = arr(List.of(obj(ID[level + 1], NONE, "Anzeigename", ALL[level + 1])));
        // A child is listed when its parent field, such as NLId for a customer, equals the id the
        // request sends under parentField, ignoring case. Seed order is kept.
        for (JsonObject n : all(TABLE[level + 1]))
            if (s(n, UP[level + 1]).equalsIgnoreCase(s(r, parentField))) list.add(obj(ID[level + 1], s(n, ID[level + 1]), "Anzeigename", s(n, "Anzeigename")));
        return ok("List", list);
    }

    // ---- attendance, release of hours, absences, equal pay, shifts, report ----

    private JsonObject attendance(JsonObject r) {
        user(r);
        int level = n(r, "typ");
        // At branch level (typ below 0) there is no customer, and the app gets one KeinKunde row.
        if (level < 0) return ok("List", arr(List.of(obj("KeinKunde", "true"))));
        // tag defaults to today when it is missing or cannot be parsed.
        LocalDate day = date(r, "tag");
        JsonArray list = new JsonArray();
        for (JsonObject a : under(level, s(r, "sId"))) {
            if (!active(a, day)) continue;
            JsonObject w = worker(s(a, "PersonalNr")), t = timesheet(a, day), shift = shift(w, day);
            boolean absent = absence(w, day) != null;
            // Stunden: absence wins, then "x" for no timesheet, then the hours, with "*" when they
            // are not released yet. Farbe1 puts a timesheet before an absence. HasPlanday comes
            // from the customer, found by walking from the assignment (level 3) up to level 0.
            list.add(obj("KeinKunde", "false", "Typ", "0", "HasPlanday", "" + n(up(3, a, 0), "Planday"), "HasSchicht", shift == null ? "0" : "1",
                    "Name", s(w, "Name"), "PersonalNr", s(w, "PersonalNr"), "BestellRef", s(a, "BestellRef"),
                    "Stunden", absent ? "abwesend" : t == null ? "x" : hours(t) + (n(t, "released") == 1 ? "" : "*"),
                    "StundenColor", absent ? "E74536" : "", "VonBis", t == null ? "" : s(t, "Von") + " - " + s(t, "Bis"),
                    "SchichtName", s(shift, "aTazName"), "Farbe1", t != null ? "43A047" : absent ? "E74536" : "BDBDBD",
                    "Farbe2", shift == null ? "FFFFFF" : s(shift, "aTazColor"), "PlandayDepartments", s(w, "Abteilung"), "PlandayGroups", s(w, "Gruppe")));
        }
        // A single Typ -2 row stands for "nothing to show".
        if (list.isEmpty()) list.add(obj("Typ", "-2"));
        return ok("List", list);
    }

    /** Hours not yet released below a tree node: the children with their sums, or an assignment's days. */
    private JsonObject releaseList(JsonObject r) {
        user(r);
        int level = n(r, "navtyp");
        JsonObject node = node(level, s(r, "navid"));
        // Branch level has no customer, so release works only from customer level down.
        if (node == null || level < 0) throw new Fail(1, "Bitte wählen Sie einen Kunden aus.");
        LocalDate from = date(r, "von"), to = date(r, "bis");
        JsonArray list = new JsonArray();
        // At assignment level the rows are the assignment's own open days, and their ids are
        // timesheet ids.
        if (level == 3) {
            for (JsonObject t : open(List.of(node), from, to))
                list.add(obj("id", s(t, "id"), "typ", "0", "Text1", DAY.format(day(t, "d").get()),
                        "Text2", s(t, "Von") + " - " + s(t, "Bis") + " (" + n(t, "Pause") + " Min. Pause)", "Stunden", hours(t)));
        } else {
            // Otherwise the rows are the node's children one level down. For a customer (level 0),
            // these are orders whose KDid is the customer's id, each summed over all assignments
            // below it. Children with nothing open are left out.
            for (JsonObject c : all(TABLE[level + 2])) {
                if (!s(c, UP[level + 2]).equalsIgnoreCase(s(node, ID[level + 1]))) continue;
                List<JsonObject> rows = open(under(level + 1, s(c, ID[level + 2])), from, to);
                // One open row gives "1 Eintrag", and three give "3 Einträge".
                if (!rows.isEmpty()) list.add(obj("id", s(c, ID[level + 2]), "typ", "1", "Text1", s(c, "Anzeigename"),
                        "Text2", rows.size() + (rows.size() == 1 ? " Eintrag" : " Einträge"), "Stunden", sum(rows)));
            }
        }
        if (list.isEmpty()) list.add(obj("typ", "-2", "Text1", "Keine offenen Stunden im gewählten Zeitraum."));
        // At level 0 there is no parent to go back to, and parentid is "0". Deeper down it is the
        // parent's id, read through ID[level], the parent level's id field.
        JsonObject parent = level > 0 ? up(level, node, level - 1) : null;
        return ok("List", list, "AnzeigeName", s(node, "Anzeigename"), "FreigabeBlockieren", "" + n(up(level, node, 0), "FreigabeBlockiert"),
                "parentid", parent == null ? "0" : s(parent, ID[level]), "AnzeigeNavButton1", LEVEL[level + 1],
                "AnzeigeNavButton2", s(node, "Anzeigename"), "SelectedNavigation", navigation(level, s(node, ID[level + 1])));
    }

    /** Releases the chosen rows (assignment level) or everything open below the chosen nodes in the date range. */
    private JsonObject release(JsonObject r) {
        user(r);
        int level = n(r, "navtyp");
        JsonObject node = node(level, s(r, "nlid"));
        if (node == null || level < 0) throw new Fail(1, "Bitte wählen Sie einen Kunden aus.");
        // The block flag is read from the customer above the chosen node.
        if (n(up(level, node, 0), "FreigabeBlockiert") == 1) throw new Fail(1, "Die Freigabe ist für diesen Kunden gesperrt.");
        // Data is a JSON text inside the request, holding Freigabeliste.
        JsonArray chosen = JsonParser.parseString(s(r, "Data")).getAsJsonObject().getAsJsonArray("Freigabeliste");
        LocalDate from = date(r, "von"), to = date(r, "bis");
        // At level 3 the chosen ids are timesheet ids of this assignment. At higher levels they
        // are ids of child nodes, and everything open below each one in the date range is
        // released.
        List<JsonObject> rows = level == 3 ? open(List.of(node), from, to).stream().filter(t -> contains(chosen, s(t, "id"))).toList()
                : chosen.asList().stream().flatMap(id -> open(under(level + 1, id.getAsString()), from, to).stream()).toList();
        if (rows.isEmpty()) throw new Fail(1, "Es gibt keine offenen Einträge zur Freigabe.");
        // Released rows drop out of open(), so the lists and the dashboard count stop showing
        // them.
        rows.forEach(t -> t.addProperty("released", 1));
        return ok("Anzahl", rows.size());
    }

    private JsonObject absences(JsonObject r) {
        JsonObject u = user(r);
        JsonObject customer = one("customers", "KundenID", s(r, "kdid"));
        // The branch e-mail comes from the customer's branch, or from the requested or own branch
        // when the customer is unknown.
        String mail = s(one("branches", "ID", customer == null ? or(s(r, "nlid"), s(u, "NL")) : s(customer, "NLId")), "Email");
        if (customer == null) return ok("HatBedarfsMeldung", "1", "List", arr(List.of(obj("KeinKunde", "true", "typ", "-2"))), "NiederlassungEmail", mail);
        // Customers without BedarfsMeldung get an empty list and no placeholder row.
        if (n(customer, "BedarfsMeldung") == 0) return ok("HatBedarfsMeldung", "0", "List", new JsonArray(), "NiederlassungEmail", mail);
        List<String> staff = under(0, s(customer, "KundenID")).stream().map(a -> s(a, "PersonalNr")).toList();
        LocalDate from = date(r, "von"), to = date(r, "bis");
        // An absence is kept when it overlaps the range: it starts on or before "to" and ends on
        // or after "from".
        JsonArray list = arr(all("absences").stream().filter(a -> staff.contains(s(a, "PersonalNr"))
                        && !day(a, "von").get().isAfter(to) && !day(a, "bis").get().isBefore(from))
                .map(a -> obj("typ", s(a, "typ"), "aName", s(worker(s(a, "PersonalNr")), "Name"), "aPersNr", s(a, "PersonalNr"),
                        "aText", s(a, "aText"), "aVon", DE.format(day(a, "von").get()), "aBis", DE.format(day(a, "bis").get()))));
        if (list.isEmpty()) list.add(obj("typ", "-2", "aName", "Keine Abwesenheiten im gewählten Zeitraum."));
        return ok("HatBedarfsMeldung", "1", "List", list, "NiederlassungEmail", mail);
    }

    /** Equal pay is due 9 months, the maximum leasing period (HüD) ends 18 months after an assignment's start. */
    private JsonObject equalPay(JsonObject r) {
        JsonObject u = user(r);
        LocalDate today = LocalDate.now();
        List<JsonObject> assignments = s(r, "kdid").isEmpty() ? under(-1, or(s(r, "nlid"), s(u, "NL"))) : under(0, s(r, "kdid"));
        // Only assignments that have not ended are listed, earliest start first. Sorting the
        // yyyyMMdd text gives that order.
        JsonArray list = arr(assignments.stream().filter(a -> !day(a, "bis").get().isBefore(today))
                .sorted(Comparator.comparing(a -> s(a, "von"))).map(a -> {
                    // Both deadlines count from the assignment's start. A start eight months ago
                    // gives an EQP deadline about a month ahead, which is within the 42-day alert
                    // window.
                    LocalDate eqp = day(a, "von").get().plusMonths(9), hued = day(a, "von").get().plusMonths(18);
                    JsonObject w = worker(s(a, "PersonalNr"));
                    return obj("Typ", "0", "PersonalName", s(w, "Name"), "PersonalNr", s(w, "PersonalNr"), "EQPFrist", DE.format(eqp),
                            "EQPFristColor", deadlineColor(eqp), "HueDFrist", DE.format(hued), "HueDFristColor", deadlineColor(hued),
                            "Alert", soon(eqp) || soon(hued) ? "1" : "0");
                }));
        // An empty scope gets a single Typ 1 row with no alert.
        if (list.isEmpty()) list.add(obj("Typ", "1", "Alert", "0"));
        return ok("List", list);
    }

    private static boolean soon(LocalDate deadline) {
        long days = ChronoUnit.DAYS.between(LocalDate.now(), deadline);
        // From today up to 42 days ahead, both ends included. Past deadlines do not count as soon.
        return days >= 0 && days <= 42;
    }

    private static String deadlineColor(LocalDate deadline) {
        long days = ChronoUnit.DAYS.between(LocalDate.now(), deadline);
        // Four bands by days left: overdue, 0 to 14, 15 to 42, and later. A deadline 10 days ahead
        // takes the second colour, and one 30 days ahead the third.
        return days < 0 ? "9E9E9E" : days <= 14 ? "E74536" : days <= 42 ? "F39C12" : "43A047";
    }

    private JsonObject shifts(JsonObject r) {
        JsonObject u = user(r);
        int level = n(r, "navtyp");
        // Below branch level the scope is the node navid at level navtyp. At branch level it is
        // the requested or own branch.
        List<JsonObject> assignments = level < 0 ? under(-1, or(s(r, "nlid"), s(u, "NL"))) : under(level, s(r, "navid"));
        LocalDate from = date(r, "von"), to = date(r, "bis");
        JsonArray list = new JsonArray();
        for (JsonObject sh : all("shifts")) {
            LocalDate d = day(sh, "d").get();
            // A shift is kept only if its worker has an assignment in scope that is running on the
            // shift's day. That assignment also gives the position name.
            JsonObject a = assignments.stream().filter(x -> s(x, "PersonalNr").equals(s(sh, "PersonalNr")) && active(x, d)).findFirst().orElse(null);
            // Both ends of the date range are included.
            if (a == null || d.isBefore(from) || d.isAfter(to)) continue;
            JsonObject w = worker(s(sh, "PersonalNr"));
            boolean confirmed = n(sh, "bestaetigt") == 1;
            list.add(obj("istUnbestaetigt", confirmed ? "0" : "1", "aName", s(w, "Name"), "aFarbe", confirmed ? "43A047" : "F39C12",
                    "aDepartment", s(w, "Abteilung"), "aGroup", s(w, "Gruppe"), "aStart", s(sh, "aStart"), "aEnd", s(sh, "aEnd"),
                    "aPositon", s(up(3, a, 2), "Anzeigename"), "aSection", s(sh, "aSection"), "aTazName", s(sh, "aTazName"),
                    "aTazColor", s(sh, "aTazColor"), "aComment", s(sh, "aComment")));
        }
        return ok("List", list);
    }

    /** Bar chart of a customer's recorded hours (auswertnach 1) or working days (0), grouped and sorted as asked. */
    private JsonObject report(JsonObject r) {
        JsonObject u = user(r);
        int by = n(r, "auswertnach"), group = n(r, "grup");
        // Only hours (1) and days (0) exist. Any other value of auswertnach fails.
        if (by > 1) throw new Fail(1, "Für diese Auswertung liegen keine Leistungsdaten vor.");
        List<JsonObject> assignments = s(r, "kdid").isEmpty() ? under(-1, or(s(r, "nlid"), s(u, "NL"))) : under(0, s(r, "kdid"));
        // The TreeMap orders the groups by their sort key, such as yyyyMMdd or week text. The
        // labels map keeps the display text apart from that key.
        TreeMap<String, double[]> sums = new TreeMap<>();
        Map<String, String> labels = new HashMap<>();
        for (JsonObject t : timesheets(assignments, date(r, "von"), date(r, "bis"))) {
            LocalDate d = day(t, "d").get();
            String name = s(worker(s(one("assignments", "EinsID", s(t, "EinsID")), "PersonalNr")), "Name");
            String[] key = switch (group) {
                case 1 -> new String[]{d.format(YMD), d.format(DateTimeFormatter.ofPattern("dd.MM."))};
                // Week groups use the ISO week-based year in the key, so a week spanning New Year
                // sorts correctly. The label shows only "KW n".
                case 2 -> new String[]{String.format("%d-%02d", d.get(IsoFields.WEEK_BASED_YEAR), d.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)),
                        "KW " + d.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)};
                case 3 -> new String[]{d.format(DateTimeFormatter.ofPattern("yyyyMM")), d.format(DateTimeFormatter.ofPattern("MM.yyyy"))};
                // Weekday keys run from "1" (Monday) to "7", so the bars follow the week and not
                // the alphabet of the labels.
                case 4 -> new String[]{"" + d.getDayOfWeek().getValue(), d.format(DateTimeFormatter.ofPattern("EE", Locale.GERMANY))};
                default -> new String[]{name, name};
            };
            labels.put(key[0], key[1]);
            // By hours, each timesheet adds its net hours: 08:00 to 16:30 with a 30-minute pause
            // adds 8.0. By days, each timesheet adds 1.
            sums.computeIfAbsent(key[0], k -> new double[1])[0] += by == 1 ? minutes(t) / 60.0 : 1;
        }
        if (sums.isEmpty()) throw new Fail(1, "Für den gewählten Zeitraum liegen keine Daten vor.");
        // Sort 1 reverses the key order, not the order of the values.
        Map<String, double[]> sorted = n(r, "sort") == 1 ? sums.descendingMap() : sums;
        // Values are rounded to two decimals, so 7.456 becomes 7.46.
        return ok("ListCategories", arr(sorted.keySet().stream().map(k -> new JsonPrimitive(labels.get(k)))),
                "ListValues", arr(sorted.values().stream().map(v -> new JsonPrimitive(Math.round(v[0] * 100) / 100.0))));
    }

    // ---- tasks and news ----

    private List<JsonObject> userTasks(JsonObject u, int state) {
        // Filters by the user's tasks in one State and sorts them newest day first by comparing
        // the yyyyMMdd text.
        return all("tasks").stream().filter(t -> s(t, "User").equalsIgnoreCase(s(u, "UserName")) && n(t, "State") == state)
                .sorted(Comparator.comparing((JsonObject t) -> s(t, "d")).reversed()).toList();
    }

    private JsonObject taskItem(JsonObject t) {
        return obj("aufgabenid", s(t, "aufgabenid"), "typ", s(t, "typ"), "Text1", s(t, "Text1"), "Text2", s(t, "Text2"),
                "VonBis", DE.format(day(t, "von").get()) + " - " + DE.format(day(t, "bis").get()), "Von", s(t, "von"), "Bis", s(t, "bis"),
                "Datum", DE.format(day(t, "d").get()), "KundenID", s(t, "KundenID"),
                "KundenName", s(one("customers", "KundenID", s(t, "KundenID")), "Anzeigename"));
    }

    /** The user's open tasks, newest first, under a header row (typ -1) per day. */
    private JsonObject tasks(JsonObject r) {
        // Builds the flat list the app shows, with day header rows between the task rows.
        JsonArray list = new JsonArray();
        String lastDay = "";
        for (JsonObject t : userTasks(user(r), 1)) {
            // Tasks come sorted by day, so each day's tasks are consecutive and get exactly one
            // header row.
            if (!s(t, "d").equals(lastDay)) list.add(obj("typ", "-1", "Text1", DAY.format(day(t, "d").get())));
            lastDay = s(t, "d");
            list.add(taskItem(t));
        }
        if (list.isEmpty()) list.add(obj("typ", "-1", "Text1", "Keine offenen Aufgaben"));
        return ok("List", list);
    }

    /** State "1" shows a task again, "2" hides it as done, "3" deletes it. */
    private JsonObject setTaskState(JsonObject r) {
        JsonObject u = user(r);
        String state = s(r, "State");
        List<JsonObject> chosen = all("tasks").stream().filter(t -> s(t, "User").equalsIgnoreCase(s(u, "UserName"))
                && contains(r.getAsJsonArray("ListAufgaben"), s(t, "aufgabenid"))).toList();
        // Ids not belonging to the user are ignored. The request fails only when none match or the
        // state is not 1, 2 or 3.
        if (chosen.isEmpty() || !state.matches("[123]")) throw new Fail(1, "Die Aufgabe wurde nicht gefunden.");
        for (JsonObject t : chosen)
            if (state.equals("3")) db.getAsJsonArray("tasks").remove(t);
            else t.addProperty("State", Integer.parseInt(state));
        return ok();
    }

    private List<JsonObject> news(JsonObject u, String branch, boolean mik, boolean hidden) {
        // News with an empty NLID appear in every branch. The hidden flag works per user, through
        // the user's hiddenNews list.
        return all("news").stream().filter(n -> n(n, "mik") == (mik ? 1 : 0) && (s(n, "NLID").isEmpty() || s(n, "NLID").equalsIgnoreCase(branch))
                        && contains(u.getAsJsonArray("hiddenNews"), s(n, "aufgabenid")) == hidden)
                .sorted(Comparator.comparing((JsonObject n) -> s(n, "d")).reversed()).toList();
    }

    private JsonObject newsList(JsonObject r, boolean mik, boolean hidden) {
        JsonObject u = user(r);
        JsonArray list = arr(news(u, or(s(r, "NLID"), s(u, "NL")), mik, hidden).stream().map(n -> {
            JsonObject item = obj("aufgabenid", s(n, "aufgabenid"), "Text1", s(n, "Text1"), "Text2", s(n, "Text2"), "Datum", DE.format(day(n, "d").get()),
                    "VonBis", DE.format(day(n, "d").get()), "typ", s(n, "typ"), "url", s(n, "url"));
            if (n.has("lp")) item.add("lp", landingPage(s(n, "lp")));
            return item;
        }));
        // An empty hidden list stays empty, while the visible list gets a placeholder row.
        if (list.isEmpty() && !hidden) list.add(obj("typ", "-2", "Text1", "Keine aktuellen Meldungen."));
        return ok("List", list);
    }

    /** State "2" hides news for the user, "1" shows them again. */
    private JsonObject setNewsState(JsonObject r) {
        JsonArray hidden = user(r).getAsJsonArray("hiddenNews");
        for (JsonElement id : r.getAsJsonArray("ListAktuelles")) {
            // Ids are handled in order, so when an unknown id fails the request, the ids before it
            // have already changed.
            if (one("news", "aufgabenid", id.getAsString()) == null) throw new Fail(1, "Die Meldung wurde nicht gefunden.");
            // Any State other than "2" shows the news again.
            if (s(r, "State").equals("2")) addOnce(hidden, id.getAsString());
            else hidden.asList().removeIf(h -> h.getAsString().equalsIgnoreCase(id.getAsString()));
        }
        return ok();
    }

    private JsonObject newsItem(JsonObject r) {
        user(r);
        JsonObject n = one("news", "aufgabenid", s(r, "AufgabenID"));
        if (n == null) throw new Fail(1, "Die Meldung wurde nicht gefunden.");
        return ok("htmlContent", s(n, "html"));
    }

    private JsonObject landingPage(String id) {
        // Slides are copied so that adding landingpage_id to each one leaves the stored page
        // unchanged.
        return obj("List", arr(objs(one("landingpages", "landingpage_id", id).getAsJsonArray("List")).stream()
                .map(slide -> with(slide.deepCopy(), "landingpage_id", id))));
    }

    // ---- chat: conversations belong to the user (UserName) or to a shared account, with workers (rcpt) ----

    private String owner(JsonObject u, String account) {
        // No account means the user's own conversations. An account must be one of the user's,
        // compared ignoring case.
        if (account.isEmpty()) return s(u, "UserName");
        if (objs(u.getAsJsonArray("Accounts")).stream().noneMatch(a -> s(a, "ID").equalsIgnoreCase(account)))
            throw new Fail(1, "Sie haben keinen Zugriff auf dieses Konto.");
        return account;
    }

    private List<JsonObject> messages(String owner, String rcpt) {
        // A null rcpt takes every conversation of the owner. Sorting the time stamps as text
        // orders the messages oldest first.
        return all("messages").stream().filter(m -> s(m, "owner").equalsIgnoreCase(owner) && (rcpt == null || s(m, "rcpt").equalsIgnoreCase(rcpt)))
                .sorted(Comparator.comparing(m -> s(m, "t"))).toList();
    }

    private JsonArray archive(String owner) {
        // Archives are keyed by the owner in lower case and created on first use, so even reading
        // one adds an empty entry to db.
        JsonObject archive = db.getAsJsonObject("archive");
        if (!archive.has(owner.toLowerCase())) archive.add(owner.toLowerCase(), new JsonArray());
        return archive.getAsJsonArray(owner.toLowerCase());
    }

    private long unread(String owner) {
        // Counts incoming, unread, not withdrawn messages outside archived conversations.
        return messages(owner, null).stream().filter(m -> n(m, "mine") == 0 && n(m, "read") == 0 && n(m, "deleted") == 0
                && !contains(archive(owner), s(m, "rcpt"))).count();
    }

    private long chatBadge(JsonObject u) {
        // The badge sums the user's own unread messages and those of each visible, unsilenced
        // account.
        return unread(s(u, "UserName")) + objs(u.getAsJsonArray("Accounts")).stream()
                .filter(a -> n(a, "visible") == 1 && n(a, "silenced") == 0).mapToLong(a -> unread(s(a, "ID"))).sum();
    }

    /** A chat party's display name: a worker, a shared account or a user. */
    private String name(String id) {
        // A worker's rcpt wins over an account ID, which wins over a user name. An unknown id is
        // shown as it is.
        JsonObject w = one("workers", "rcpt", id), a = one("accounts", "ID", id), u = one("users", "UserName", id);
        return w != null ? s(w, "Name") : a != null ? s(a, "Anzeigename") : u != null ? s(u, "VollerName") : id;
    }

    private JsonObject chatOverview(JsonObject r) {
        JsonObject u = user(r);
        String owner = owner(u, s(r, "AccountID"));
        // Groups by recipient, ignoring case and leaving out archived conversations. The
        // LinkedHashMap keeps the order of first appearance, which is then sorted.
        Map<String, List<JsonObject>> byRcpt = messages(owner, null).stream().filter(m -> !contains(archive(owner), s(m, "rcpt")))
                .collect(Collectors.groupingBy(m -> s(m, "rcpt").toLowerCase(), LinkedHashMap::new, Collectors.toList()));
        // Newest conversation first, going by the time of each group's last message.
        JsonArray list = arr(byRcpt.entrySet().stream().sorted(Comparator.comparing((Map.Entry<String, List<JsonObject>> e) ->
                s(e.getValue().get(e.getValue().size() - 1), "t")).reversed()).map(e -> {
            // Messages are sorted oldest first, so the last one is the newest.
            JsonObject last = e.getValue().get(e.getValue().size() - 1);
            return obj("rcpt", s(last, "rcpt"), "Name", name(s(last, "rcpt")), "Datum", shown(last), "Text1", preview(last),
                    "badge", e.getValue().stream().filter(m -> n(m, "mine") == 0 && n(m, "read") == 0 && n(m, "deleted") == 0).count(),
                    "msgtyp", last.has("file") ? 1 : 0, "isDeleted", n(last, "deleted"), "typ", 0);
        }));
        // Accounts listed beside the conversations are only the visible ones, each with its own
        // unread count.
        JsonArray accounts = arr(objs(u.getAsJsonArray("Accounts")).stream().filter(a -> n(a, "visible") == 1).map(a ->
                obj("rcpt", s(a, "ID"), "Name", name(s(a, "ID")), "isSilenced", n(a, "silenced"), "badge", unread(s(a, "ID")), "typ", 0)));
        return ok("List", list, "ListNL", accounts, "hasArchived", archive(owner).size() > 0 ? 1 : 0,
                "ChatUploadDisclaimerAccepted", n(u, "ChatUploadDisclaimerAccepted"));
    }

    private static String preview(JsonObject m) {
        // A withdrawn message shows a fixed text. A file without text shows its file name.
        return n(m, "deleted") == 1 ? "Diese Nachricht wurde zurückgezogen." : m.has("file") && s(m, "text").isEmpty() ? s(m, "filename") : s(m, "text");
    }

    private static String shown(JsonObject m) {
        // Turns the stored stamp into the dd.MM.yyyy HH:mm display form.
        return LocalDateTime.parse(s(m, "t"), STAMP).format(SHOWN);
    }

    private JsonObject silenceAccount(JsonObject r) {
        JsonObject a = objs(user(r).getAsJsonArray("Accounts")).stream().filter(x -> s(x, "ID").equalsIgnoreCase(s(r, "AccountID"))).findFirst()
                .orElseThrow(() -> new Fail(1, "Sie haben keinen Zugriff auf dieses Konto."));
        a.addProperty("silenced", n(r, "isSilenced"));
        return ok();
    }

    private JsonObject archiveChat(JsonObject r) {
        JsonArray archive = archive(owner(user(r), s(r, "AccountID")));
        // AccountIDToArchiv names the conversation partner (rcpt), not an account. addOnce keeps
        // the archive free of duplicates.
        if (n(r, "isArchived") == 1) addOnce(archive, s(r, "AccountIDToArchiv"));
        else archive.asList().removeIf(e -> e.getAsString().equalsIgnoreCase(s(r, "AccountIDToArchiv")));
        return ok();
    }

    /** One conversation, oldest first; the last 20 messages behind a "load more" row unless msgcntfiltr is "1". Marks it read. */
    private JsonObject chatList(JsonObject r) {
        JsonObject u = user(r);
        String owner = owner(u, s(r, "acc"));
        List<JsonObject> conversation = messages(owner, s(r, "rcpt"));
        // Without msgcntfiltr "1", only the newest 20 are sent. With 35 messages, 15 are skipped.
        JsonArray list = arr(conversation.stream().skip(s(r, "msgcntfiltr").equals("1") ? 0 : Math.max(0, conversation.size() - 20)).map(m -> {
            // File data is sent inline only for file_type 2 that has not been withdrawn. Other
            // files are fetched through GetFileV1.
            boolean image = n(m, "file_type") == 2 && n(m, "deleted") == 0;
            // OriginalSender of an outgoing message is the stored sender, or the owner's display
            // name when none is stored.
            return obj("id", s(m, "id"), "Datum", shown(m), "Text1", n(m, "deleted") == 1 ? preview(m) : s(m, "text"), "isMine", n(m, "mine"),
                    "isread", n(m, "read"), "OriginalSender", n(m, "mine") == 1 ? or(s(m, "sender"), name(owner)) : name(s(m, "rcpt")),
                    "msgtyp", m.has("file") ? 3 : 1, "file_type", n(m, "file_type"), "file_data", image ? s(m, "file") : "",
                    "filename", s(m, "filename"), "isDeleted", n(m, "deleted"));
        }));
        // The "load more" row goes first and appears only when messages were skipped.
        if (list.size() < conversation.size()) list.asList().add(0, obj("id", "", "msgtyp", 2, "Text1", "Ältere Nachrichten laden"));
        // Marks every incoming message of the conversation read, including those skipped above.
        conversation.stream().filter(m -> n(m, "mine") == 0).forEach(m -> m.addProperty("read", 1));
        return ok("List", list, "ChatUploadDisclaimerAccepted", n(u, "ChatUploadDisclaimerAccepted"));
    }

    /** sendChatV2 and sendChatWithFile: one message to each recipient in rcpt (comma separated); a file part is stored with it. */
    private JsonObject sendChat(JsonObject r) {
        JsonObject u = user(r);
        String owner = owner(u, s(r, "SendAS"));
        // A file part alone is enough, but a message needs either text or a file.
        if (s(r, "CText").isBlank() && !r.has("$file")) throw new Fail(-2, "Bitte geben Sie eine Nachricht ein.");
        // "w1, w2," sends to w1 and w2. Blank pieces are skipped and the others are trimmed.
        for (String rcpt : s(r, "rcpt").split(",")) {
            if (rcpt.isBlank()) continue;
            JsonObject m = obj("id", "m-" + UUID.randomUUID(), "owner", owner, "rcpt", rcpt.trim(), "mine", 1, "text", s(r, "CText"),
                    "t", LocalDateTime.now().format(STAMP), "read", 0, "deleted", 0, "sender", s(u, "VollerName"));
            if (r.has("$file")) with(m, "file", s(r, "$file"), "filename", s(r, "$filename"), "file_type", n(r, "file_typ"));
            db.getAsJsonArray("messages").add(m);
            // Sending to an archived conversation takes it out of the archive again.
            archive(owner).asList().removeIf(e -> e.getAsString().equalsIgnoreCase(rcpt.trim()));
        }
        return ok();
    }

    private JsonObject message(JsonObject u, String id) {
        JsonObject m = one("messages", "id", id);
        // A message is reachable by its owner user or by anyone holding the owning account.
        if (m == null || (!s(m, "owner").equalsIgnoreCase(s(u, "UserName"))
                && objs(u.getAsJsonArray("Accounts")).stream().noneMatch(a -> s(a, "ID").equalsIgnoreCase(s(m, "owner")))))
            throw new Fail(1, "Die Nachricht wurde nicht gefunden.");
        return m;
    }

    private JsonObject file(JsonObject r) {
        JsonObject m = message(user(r), s(r, "FileID"));
        // A withdrawn message keeps its file data, but that data is no longer served.
        if (!m.has("file") || n(m, "deleted") == 1) throw new Fail(1, "Die Datei ist nicht mehr vorhanden.");
        return ok("file", s(m, "file"), "filename", s(m, "filename"));
    }

    private JsonObject deleteMessage(JsonObject r) {
        JsonObject m = message(user(r), s(r, "MessageId"));
        if (n(m, "mine") != 1) throw new Fail(1, "Nur eigene Nachrichten können zurückgezogen werden.");
        // A second withdrawal gets code 10, set apart from the other failures.
        if (n(m, "deleted") == 1) throw new Fail(10, "Die Nachricht wurde bereits zurückgezogen.");
        m.addProperty("deleted", 1);
        return ok();
    }

    /** Workers below the chosen tree node (or an account's branch), by the state of their assignments. */
    private JsonObject chatContacts(JsonObject r) {
        JsonObject u = user(r);
        String account = s(r, "AccountID");
        int level = -1;
        // With an account, the scope is that account's branch, and the tree keys in the request
        // are ignored.
        String id = account.isEmpty() ? or(s(r, "NLID"), s(u, "NL")) : s(one("accounts", "ID", account), "NL");
        String[] keys = {"KDID", "VBID", "POSID", "ESID"};
        // The loop runs from customer down to assignment, so the deepest key that is set wins.
        for (int l = 0; l < 4 && account.isEmpty(); l++)
            if (!s(r, keys[l]).isEmpty()) { level = l; id = s(r, keys[l]); }
        List<JsonObject> scope = under(level, id);
        LocalDate today = LocalDate.now();
        boolean everyone = n(r, "iFilter_alle_Mitarbeiter_anzeigen") == 1;
        JsonArray list = new JsonArray();
        for (JsonObject w : all("workers")) {
            // own is all of the worker's assignments, and mine is those inside the scope.
            List<JsonObject> own = all("assignments").stream().filter(a -> s(a, "PersonalNr").equals(s(w, "PersonalNr"))).toList();
            List<JsonObject> mine = own.stream().filter(scope::contains).toList();
            // Workers without any assignment are included only at branch level, and only when
            // their own NL is the branch in question.
            if (mine.isEmpty() && !(level < 0 && own.isEmpty() && s(w, "NL").equalsIgnoreCase(id))) continue;
            boolean running = mine.stream().anyMatch(a -> active(a, today)), planned = mine.stream().anyMatch(a -> day(a, "von").get().isAfter(today)),
                    ended = mine.stream().anyMatch(a -> day(a, "bis").get().isBefore(today));
            // Unless everyone is asked for, a worker must fall into at least one requested group:
            // running, planned, ended, or without assignment.
            if (!everyone && !(running && n(r, "iFilter_Mitarbeiter_mit_laufendem_Einsatz") == 1 || planned && n(r, "iFilter_Mitarbeiter_mit_geplantem_Einsatz") == 1
                    || ended && n(r, "iFilter_Mitarbeiter_mit_abgelaufenem_Einsatz") == 1 || own.isEmpty() && n(r, "iFilter_Mitarbeiter_ohne_Einsatz") == 1))
                continue;
            list.add(obj("rcpt", s(w, "rcpt"), "AnzeigeName", s(w, "Name"), "pd_depart", s(w, "Abteilung"), "pd_grp", s(w, "Gruppe"),
                    "taz_heute", s(shift(w, today), "aTazName"), "bestref", mine.isEmpty() ? "" : s(mine.get(0), "BestellRef"), "typ", "0"));
        }
        return ok("List", list);
    }

    private JsonObject chatAbsence(JsonObject r) {
        // Works on a copy, so the default period filled in below is never stored.
        JsonObject a = user(r).getAsJsonObject("ChatAbwesenheit").deepCopy();
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS);
        // With no stored period, the app is offered one running from this hour to seven days
        // later.
        if (s(a, "FromDate").isEmpty()) with(a, "FromDate", now.format(STAMP), "ToDate", now.plusDays(7).format(STAMP));
        return ok(a);
    }

    private JsonObject setChatAbsence(JsonObject r) {
        JsonObject u = user(r);
        // The text compare orders equal-length yyyyMMddHHmmss values by time.
        if (s(r, "ToDate").compareTo(s(r, "FromDate")) < 0) throw new Fail(-2, "Das Ende der Abwesenheit liegt vor ihrem Beginn.");
        u.add("ChatAbwesenheit", obj("isEnabled", n(r, "isEnabled"), "FromDate", s(r, "FromDate"), "ToDate", s(r, "ToDate"), "AutoText", s(r, "AutoText")));
        return ok();
    }

    private JsonObject archivedChats(JsonObject r) {
        return ok("List", arr(archive(owner(user(r), s(r, "AccountID"))).asList().stream().map(e ->
                obj("ID", e.getAsString(), "Anzeigename", name(e.getAsString()), "isVisible", 0, "typ", 0))));
    }

    private JsonObject unarchiveChats(JsonObject r) {
        JsonArray chosen = r.getAsJsonArray("ListoAccounts");
        archive(owner(user(r), s(r, "AccountID"))).asList().removeIf(e -> contains(chosen, e.getAsString()));
        return ok();
    }

    // ---- tree and data helpers ----

    private JsonObject node(int level, String id) {
        // Levels run from -1 to 3. Anything outside that, or an empty id, gives null.
        return level < -1 || level > 3 || id.isEmpty() ? null : one(TABLE[level + 1], ID[level + 1], id);
    }

    /** The ancestor at level target of node n (which sits at level). */
    private JsonObject up(int level, JsonObject n, int target) {
        // Each step reads the parent id from UP[l + 1] and looks the parent up one level higher.
        // From an assignment (3) to its customer (0), it follows POSid, VBid and then KDid. A
        // missing link gives null.
        for (int l = level; l > target && n != null; l--) n = node(l - 1, s(n, UP[l + 1]));
        return n;
    }

    /** The assignments at or below the node id of the given level. */
    private List<JsonObject> under(int level, String id) {
        // Matches each assignment's ancestor at the given level. An empty id matches nothing.
        return all("assignments").stream().filter(a -> s(up(3, a, level), ID[level + 1]).equalsIgnoreCase(id) && !id.isEmpty()).toList();
    }

    private JsonObject navigation(int level, String id) {
        JsonObject nav = obj("iSelected", "" + level, "SelectedID", id);
        for (int l = -1; l <= 3; l++) {
            // Every level down to the selected one is filled from the selected node's ancestors.
            // The deeper levels stay empty.
            JsonObject n = l <= level ? up(level, node(level, id), l) : null;
            with(nav, NAV_NAME[l + 1], s(n, "Anzeigename"), NAV_ID[l + 1], s(n, ID[l + 1]));
        }
        return nav;
    }

    private JsonObject branch(JsonObject u) {
        return one("branches", "ID", s(u, "NL"));
    }

    private JsonObject worker(String personalNr) {
        return one("workers", "PersonalNr", personalNr);
    }

    private static boolean active(JsonObject a, LocalDate d) {
        // Both the start and end days count as active.
        return !d.isBefore(day(a, "von").get()) && !d.isAfter(day(a, "bis").get());
    }

    private JsonObject timesheet(JsonObject a, LocalDate d) {
        // The first timesheet of the assignment for that day, or null.
        return all("timesheets").stream().filter(t -> s(t, "EinsID").equals(s(a, "EinsID")) && s(t, "d").equals(d.format(YMD))).findFirst().orElse(null);
    }

    private JsonObject absence(JsonObject w, LocalDate d) {
        return all("absences").stream().filter(a -> s(a, "PersonalNr").equals(s(w, "PersonalNr")) && active(a, d)).findFirst().orElse(null);
    }

    private JsonObject shift(JsonObject w, LocalDate d) {
        return all("shifts").stream().filter(sh -> s(sh, "PersonalNr").equals(s(w, "PersonalNr")) && s(sh, "d").equals(d.format(YMD))).findFirst().orElse(null);
    }

    private List<JsonObject> timesheets(List<JsonObject> assignments, LocalDate from, LocalDate to) {
        List<String> ids = assignments.stream().map(a -> s(a, "EinsID")).toList();
        // Both ends of the range are included, and the result is sorted by day.
        return all("timesheets").stream().filter(t -> ids.contains(s(t, "EinsID")) && !day(t, "d").get().isBefore(from) && !day(t, "d").get().isAfter(to))
                .sorted(Comparator.comparing(t -> s(t, "d"))).toList();
    }

    private List<JsonObject> open(List<JsonObject> assignments, LocalDate from, LocalDate to) {
        // Open means released is missing or 0.
        return timesheets(assignments, from, to).stream().filter(t -> n(t, "released") == 0).toList();
    }

    private static long minutes(JsonObject t) {
        long m = Duration.between(LocalTime.parse(s(t, "Von")), LocalTime.parse(s(t, "Bis"))).toMinutes();
        // A shift past midnight wraps around. 22:00 to 06:00 gives -960 + 1440 = 480 minutes, and
        // the pause is then subtracted.
        return (m < 0 ? m + 1440 : m) - n(t, "Pause");
    }

    private static String hours(JsonObject t) {
        // German formatting: 480 minutes gives "8,00".
        return String.format(Locale.GERMANY, "%.2f", minutes(t) / 60.0);
    }

    private static String sum(List<JsonObject> rows) {
        return String.format(Locale.GERMANY, "%.2f", rows.stream().mapToLong(Portal::minutes).sum() / 60.0);
    }

    private static java.util.Optional<LocalDate> day(JsonObject o, String k) {
        try {
            // A missing or malformed value gives an empty Optional instead of an exception.
            return java.util.Optional.of(LocalDate.parse(s(o, k), YMD));
        } catch (RuntimeException e) {
            return java.util.Optional.empty();
        }
    }

    private static LocalDate date(JsonObject r, String k) {
        return day(r, k).orElse(LocalDate.now());
    }

    private List<JsonObject> all(String table) {
        return objs(db.getAsJsonArray(table));
    }

    private static List<JsonObject> objs(JsonArray a) {
        // A missing table or array reads as an empty list.
        return a == null ? List.of() : a.asList().stream().map(JsonElement::getAsJsonObject).toList();
    }

    private JsonObject one(String table, String key, String value) {
        // The first row whose field equals the value, ignoring case, or null.
        return all(table).stream().filter(o -> s(o, key).equalsIgnoreCase(value)).findFirst().orElse(null);
    }

    private static boolean contains(JsonArray a, String value) {
        // A null array contains nothing, and elements are compared as strings, ignoring case.
        return a != null && a.asList().stream().anyMatch(e -> e.getAsString().equalsIgnoreCase(value));
    }

    private static void addOnce(JsonArray a, String value) {
        if (!contains(a, value)) a.add(value);
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        // Never null. Missing fields and JSON null become "", and objects or arrays come back as
        // their JSON text.
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int n(JsonObject o, String k) {
        try {
            // Anything not a whole number, such as "", "1.0" or "yes", reads as 0.
            return Integer.parseInt(s(o, k).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String or(String value, String fallback) {
        return value.isEmpty() ? fallback : value;
    }

    static JsonObject obj(Object... kv) {
        return with(new JsonObject(), kv);
    }

    static JsonObject with(JsonObject o, Object... kv) {
        // Arguments alternate key and value. JSON values are added as they are, numbers and
        // booleans as primitives, and everything else as its string form.
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement e ? e : v instanceof Number x ? new JsonPrimitive(x)
                    : v instanceof Boolean b ? new JsonPrimitive(b) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    private static JsonArray arr(java.util.stream.Stream<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    private static JsonArray arr(Collection<? extends JsonElement> items) {
        return arr(items.stream());
    }

    static JsonObject answer(int code, String text, JsonObject obj) {
        // The envelope every handler returns: Code 0 for success, ErrorText, and the payload in
        // Obj.
        return obj("Code", code, "ErrorText", text, "Obj", obj);
    }

    static JsonObject ok(JsonObject obj) {
        return answer(0, "", obj);
    }

    static JsonObject ok(Object... kv) {
        return ok(obj(kv));
    }

    static byte[] unbase64(String s) {
        // Whitespace is removed and the standard alphabet is mapped to the URL-safe one, so both
        // Base64 forms decode.
        return Base64.getUrlDecoder().decode(s.replaceAll("\\s", "").replace('+', '-').replace('/', '_'));
    }

    private static String decoded(String s) {
        return new String(unbase64(s), StandardCharsets.UTF_8);
    }

    private static byte[] sha256(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        // Two lower-case hex digits per byte, 64 characters for a SHA-256 hash.
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
