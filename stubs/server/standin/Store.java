/*
 * Backend stand-in (not part of the app; used by the tests and for a manual start): the data store
 * behind standin.StandInServer. It is loaded from seed.json, keeps what the app posts and answers
 * every action of the app's server API from that data (filtering, paging, statistics, scores).
 */
package standin;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Store {

    public static class Company { public String key, name, path; }
    public static class UserType { public String code, name; }
    public static class Dept { public String id, name, parentid; public int sortOrder; }
    /** status: "approved" or "pending" (a registration not yet approved). */
    public static class Account { public String id, account, pwd, identity, name, type, dept, tel, boxNo, status; }
    /** A person's post in a unit, for the score module; an empty workEndTime = current post. */
    public static class Unit { public String deptId, roleId, workStartTime, workEndTime; public Integer baseScore; }
    public static class Person {
        public String id, identifyId, name, sex, nation, dept, usernum, deptGroupState, station, type, useridcard,
                djdate, pointsStr, tel, safetyhatcode, address, face;
        public List<Unit> units = new ArrayList<>();
    }
    /** contentType 1: titles separated by '|' after a heading; 2: CRLF lines "title:body". */
    public static class Training {
        public String id, name, dept, trainType, startTime, endTime, place, fzr, summary, content;
        public double period;
        public int contentType;
    }
    /** grade < 0 = no test. */
    public static class Grade { public String id, trainId, personId, answer, rightAnswer; public double grade; public int pass; }
    public static class Violation {
        public String id, personId, describe, deptName, checkuser, date;
        public int regulationType;
        public List<String> pics = new ArrayList<>();
    }
    public static class Certificate {
        public String id, personId, name, number, date, indate, oragn;
        public List<String> pics = new ArrayList<>();
    }
    public static class Notice { public String id, title, content, issuer, issueTime, validTime, endTime, state; public int important; }
    public static class CertProvince { public String name, page; }
    public static class CertArea { public String group; public List<CertProvince> child = new ArrayList<>(); }
    public static class CertSite { public String name, page; public boolean hasChild; public List<CertArea> areas = new ArrayList<>(); }
    public static class Role { public String id, name; }
    public static class Rule { public String id, content; public int checkType, times, oneTimeScore, standardScore; }
    /** roles empty = the class applies to every role. */
    public static class RuleClass { public String classify; public List<String> roles = new ArrayList<>(); public List<Rule> rules = new ArrayList<>(); }
    public static class ScoreEntry { public String id, personId, deptId, ruleId, recordTime, account; public int times, score; }
    /** kind: SafeSolution, SafeVerify, BeforeOrAfterWorkMeeting or SafeExercise. */
    public static class SafeLog {
        public String id, kind, date, account, title, subject, content, description, location, target, team;
        public List<String> photos = new ArrayList<>();
    }
    public static class Release { public String releaseVersion, publishVersion, appName, releaseDate, file; public boolean forceUpdate; }

    /** One answer: code 0 ok, 1 refused, 2 bad token; bare = no envelope (sfyz). */
    public static class Reply {
        public int code, count;
        public String message;
        public Object result;
        public boolean bare;

        Reply(int code, String message, int count, Object result) {
            this.code = code;
            this.message = message;
            this.count = count;
            this.result = result;
        }
    }

    public List<Company> companies = new ArrayList<>();
    public List<UserType> userTypes = new ArrayList<>();
    public List<Dept> depts = new ArrayList<>();
    public List<Account> accounts = new ArrayList<>();
    public List<Person> persons = new ArrayList<>();
    public List<Training> trainings = new ArrayList<>();
    public List<Grade> grades = new ArrayList<>();
    public List<Violation> violations = new ArrayList<>();
    public List<Certificate> certificates = new ArrayList<>();
    public List<Notice> notices = new ArrayList<>();
    public List<CertSite> certSites = new ArrayList<>();
    public List<Role> roles = new ArrayList<>();
    public List<RuleClass> ruleClasses = new ArrayList<>();
    public List<ScoreEntry> scoreEntries = new ArrayList<>();
    public List<SafeLog> safeLogs = new ArrayList<>();
    public Release release = new Release();

    /** Registrations are approved at once when true (default: they stay pending). */
    public transient boolean autoApprove;
    /** token -> account */
    public final transient Map<String, String> tokens = new HashMap<>();
    /** http://127.0.0.1:port, set by the server. */
    transient String base = "";
    transient File filesDir;
    private transient int mNextId = 90000;

    private static final Set<String> NO_TOKEN = new HashSet<>(Arrays.asList("login", "sfyz", "apply", "getupdate"));
    private static final Set<String> ACTIONS = new HashSet<>(Arrays.asList(
            "getpersonsbyidentifyid", "getpersonsbyname", "getperson", "gettrain", "getregulations", "addregulation",
            "getpapers", "addpaper", "getrecordbyid", "getrecordcontent", "getrecordpersons", "downloadrecord",
            "downloadrecordperson", "addsafesolution", "addsafeverify", "addbeforeorafterworkmeeting", "addsafeexercise",
            "getsaferecord", "getsaferecordshareurl", "getaffichelist", "getaffichebyid",
            "gettraindata", "trainpersontimeandperiod", "getpersonsbyinfo", "getintegralrules",
            "getcurrentintegralscore", "addintegral", "getintegraldetails", "getintegralshistory", "getpaperssite",
            "getchildpaperssite"));

    /** Reads seed text; {Y}, {Y-1}, {Y-2} become the current year and the years before. */
    public static Store load(String seedText) {
        int y = Calendar.getInstance().get(Calendar.YEAR);
        String t = seedText.replace("{Y-2}", String.valueOf(y - 2)).replace("{Y-1}", String.valueOf(y - 1))
                .replace("{Y}", String.valueOf(y));
        return new Gson().fromJson(t, Store.class);
    }

    // ---- public helpers for tests ----

    public synchronized void forgetTokens() {
        tokens.clear();
    }

    /** Approves a pending registration; false if there is none for this account. */
    public synchronized boolean approve(String account) {
        Account a = account(account);
        if (a == null || !"pending".equals(a.status)) return false;
        a.status = "approved";
        return true;
    }

    public synchronized Account account(String name) {
        for (Account a : accounts) if (a.account.equals(name)) return a;
        return null;
    }

    public synchronized Person person(String id) {
        for (Person p : persons) if (p.id.equals(id)) return p;
        return null;
    }

    /** Current score of a person in a unit: the post's base score plus every score entry there. */
    public synchronized int score(String personId, String deptId) {
        Unit u = unit(person(personId), deptId);
        int s = u == null || u.baseScore == null ? 0 : u.baseScore;
        for (ScoreEntry e : scoreEntries) if (e.personId.equals(personId) && e.deptId.equals(deptId)) s += e.score;
        return s;
    }

    public synchronized List<SafeLog> safeLogs(String date) {
        List<SafeLog> out = new ArrayList<>();
        for (SafeLog l : safeLogs) if (l.date.equals(normDate(date))) out.add(l);
        return out;
    }

    // ---- dispatch ----

    public synchronized Reply call(String action, Map<String, String> p, List<String> files) {
        String a = action == null ? "" : action.trim().toLowerCase(Locale.ROOT);
        if (a.isEmpty() && !arg(p, "account").isEmpty() && p.containsKey("pwd")) a = "login";
        if (a.isEmpty()) return fail("缺少action参数");
        if (!NO_TOKEN.contains(a) && !ACTIONS.contains(a)) return fail("未知的操作：" + action);
        String user = null;
        if (!NO_TOKEN.contains(a)) {
            user = tokens.get(arg(p, "token"));
            if (user == null) return new Reply(2, "登录已失效，请重新登录", 0, null);
        }
        switch (a) {
            case "login": return login(p);
            case "sfyz": return sfyz(p);
            case "apply": return apply(p);
            case "getupdate": return ok(update());
            case "getpersonsbyidentifyid": return searchPersons(arg(p, "IdentifyID"), true, p);
            case "getpersonsbyname": return searchPersons(arg(p, "name"), false, p);
            case "getperson": return record(arg(p, "id"));
            case "gettrain": return trains(p);
            case "getregulations": return violationList(p);
            case "addregulation": return addViolation(p, files, user);
            case "getpapers": return certificateList(p);
            case "addpaper": return addCertificate(p, files);
            case "getrecordbyid": return trainRecord(arg(p, "id"));
            case "getrecordcontent": return recordContent(arg(p, "id"));
            case "getrecordpersons": return recordPersons(p);
            case "downloadrecord": return downloadRecord(arg(p, "id"));
            case "downloadrecordperson": return downloadGrade(arg(p, "id"));
            case "addsafesolution":
            case "addsafeverify":
            case "addbeforeorafterworkmeeting":
            case "addsafeexercise": return addSafeLog(a, p, files, user);
            case "getsaferecord": return ok(safeRecord(dateOrToday(arg(p, "date"))));
            case "getsaferecordshareurl": return ok(map("url", base + "/share/safelog?date=" + dateOrToday(arg(p, "date"))));
            case "getaffichelist": return ok(notices());
            case "getaffichebyid": return notice(arg(p, "Id"));
            case "gettraindata": return ok(trainData(arg(p, "deptid")));
            case "trainpersontimeandperiod": return ok(trainChart(arg(p, "deptid")));
            case "getpersonsbyinfo": return scorePersons(p);
            case "getintegralrules": return rules(arg(p, "personId"), arg(p, "deptId"));
            case "getcurrentintegralscore": return currentScore(p);
            case "addintegral": return addIntegral(p, user);
            case "getintegraldetails": return scoreDetails(p);
            case "getintegralshistory": return scoreHistory(p);
            case "getpaperssite": return ok(certSites());
            case "getchildpaperssite": return ok(certAreas(arg(p, "parentName")));
            default: return fail("未知的操作：" + action);
        }
    }

    // ---- session, registration, update ----

    private Reply login(Map<String, String> p) {
        Account acc = account(arg(p, "account"));
        if (acc == null) return fail("用户不存在");
        if (!acc.pwd.equals(arg(p, "pwd"))) return fail("密码错误");
        if (!"approved".equals(acc.status)) return fail("账号正在审核中，请等待审核通过");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, acc.account);
        Person ps = personByIdentity(acc.identity);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", ps != null ? ps.id : acc.id);
        r.put("account", acc.account);
        r.put("token", token);
        r.put("name", acc.name);
        r.put("identity", acc.identity);
        r.put("face", ps != null ? url(ps.face) : "");
        r.put("usermode", userTypeName(acc.type));
        r.put("phoneNum", acc.tel);
        r.put("dept", deptObj(acc.dept));
        return new Reply(0, "登录成功", 0, r);
    }

    private Reply sfyz(Map<String, String> p) {
        String idn = arg(p, "IdentifyID");
        Map<String, Object> r = new LinkedHashMap<>();
        int mode = 2;
        String useraccount = "";
        for (Account a : accounts) {
            if (a.identity != null && a.identity.equalsIgnoreCase(idn)) {
                mode = "approved".equals(a.status) ? 0 : 3;
                useraccount = a.account;
            }
        }
        r.put("mode", mode);
        r.put("useraccount", useraccount);
        List<Object> types = new ArrayList<>();
        List<Object> ds = new ArrayList<>();
        if (mode == 2) {
            for (UserType t : userTypes) types.add(map("code", t.code, "name", t.name));
            for (Dept d : depts) ds.add(map("id", d.id, "name", d.name, "parentid", d.parentid, "sortOrder", d.sortOrder));
        }
        r.put("usertypelist", types);
        r.put("deptlist", ds);
        Reply reply = new Reply(0, "", 0, r);
        reply.bare = true;
        return reply;
    }

    private Reply apply(Map<String, String> p) {
        String identity = arg(p, "identity"), account = arg(p, "account"), pwd = arg(p, "pwd"), name = arg(p, "name");
        String type = arg(p, "type"), dept = arg(p, "dept");
        if (identity.isEmpty() || account.isEmpty() || pwd.isEmpty() || name.isEmpty()) return fail("注册信息不完整");
        if (!validIdentity(identity)) return fail("身份证号码有误");
        if (account(account) != null) return fail("账号已存在");
        for (Account a : accounts) if (identity.equalsIgnoreCase(a.identity)) return fail("该身份证号已提交过注册申请");
        if (userTypeName(type).isEmpty()) return fail("人员类型有误");
        if (!dept.isEmpty() && dept(dept) == null) return fail("所在单位有误");
        Account a = new Account();
        a.id = nextId();
        a.account = account;
        a.pwd = pwd;
        a.identity = identity.toUpperCase(Locale.ROOT);
        a.name = name;
        a.type = type;
        a.dept = dept;
        a.tel = arg(p, "tel");
        a.boxNo = arg(p, "boxNo");
        a.status = autoApprove ? "approved" : "pending";
        accounts.add(a);
        return new Reply(0, autoApprove ? "注册成功，请登录" : "注册申请已提交，请等待管理员审核", 0, account);
    }

    private Map<String, Object> update() {
        return map("Url", url("apk/" + release.file), "ForceUpdate", release.forceUpdate,
                "ReleaseVersion", release.releaseVersion, "ReleaseDate", release.releaseDate,
                "AppName", release.appName, "PublishVersion", release.publishVersion);
    }

    // ---- persons, trainings, violations, certificates ----

    private Reply searchPersons(String word, boolean byIdentity, Map<String, String> p) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Person ps : persons) {
            boolean hit = byIdentity ? ps.identifyId.equalsIgnoreCase(word) : ps.name.contains(word);
            if (hit) rows.add(map("ID", ps.id, "IdentifyID", ps.identifyId, "Name", ps.name, "Sex", ps.sex,
                    "DeptID", ps.dept, "DeptName", deptName(ps.dept)));
        }
        return page(rows, p);
    }

    private Reply record(String id) {
        Person ps = person(id);
        if (ps == null) return fail("未找到该人员档案");
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", ps.id);
        r.put("face", url(ps.face));
        r.put("name", ps.name);
        r.put("sex", ps.sex);
        r.put("nation", ps.nation);
        r.put("identityId", ps.identifyId);
        r.put("usernum", ps.usernum);
        r.put("dept", deptObj(ps.dept));
        r.put("deptGroupState", ps.deptGroupState);
        r.put("station", ps.station);
        r.put("type", ps.type);
        r.put("useridcard", ps.useridcard);
        r.put("djdate", ps.djdate);
        r.put("pointsStr", ps.pointsStr);
        // latest training of the person: date, number of trainings, who ran it
        Training last = null;
        int n = 0;
        for (Grade g : grades) {
            if (!g.personId.equals(ps.id)) continue;
            Training t = training(g.trainId);
            if (t == null) continue;
            n++;
            if (last == null || t.startTime.compareTo(last.startTime) > 0) last = t;
        }
        r.put("pxdate", last == null ? "" : last.startTime.substring(0, 10));
        r.put("pxnum", String.valueOf(n));
        r.put("pxfzr", last == null ? "" : last.fzr);
        r.put("tel", ps.tel);
        r.put("safetyhatcode", ps.safetyhatcode);
        r.put("address", ps.address);
        return ok(r);
    }

    private Reply trains(Map<String, String> p) {
        String idn = arg(p, "IdentifyID");
        Set<String> sub = subtree(arg(p, "DepartID"));
        List<Object[]> found = new ArrayList<>();
        for (Grade g : grades) {
            Person ps = person(g.personId);
            Training t = training(g.trainId);
            if (ps == null || t == null || !ps.identifyId.equalsIgnoreCase(idn)) continue;
            if (sub != null && !sub.contains(t.dept)) continue;
            found.add(new Object[]{t, g});
        }
        Collections.sort(found, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] a, Object[] b) {
                return ((Training) b[0]).startTime.compareTo(((Training) a[0]).startTime);
            }
        });
        if ("asc".equalsIgnoreCase(arg(p, "order"))) Collections.reverse(found);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object[] o : found) {
            Training t = (Training) o[0];
            Grade g = (Grade) o[1];
            rows.add(map("id", t.id, "name", t.name, "dept", deptObj(t.dept), "trainContent", t.summary,
                    "trainType", t.trainType, "startTime", t.startTime, "trainPeriod", num(t.period),
                    "grade", num(g.grade), "flag", g.pass == 1 ? "合格" : "不合格"));
        }
        return page(rows, p);
    }

    private Reply violationList(Map<String, String> p) {
        List<Violation> list = new ArrayList<>();
        for (Violation v : violations) if (v.personId.equals(arg(p, "id"))) list.add(v);
        Collections.sort(list, new Comparator<Violation>() {
            @Override
            public int compare(Violation a, Violation b) {
                int c = b.date.compareTo(a.date);
                return c != 0 ? c : Long.compare(Long.parseLong(b.id), Long.parseLong(a.id));
            }
        });
        if ("asc".equalsIgnoreCase(arg(p, "order"))) Collections.reverse(list);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Violation v : list) {
            // A violation kept without a department or pictures is sent without them.
            rows.add(map("id", v.id, "describe", v.describe, "dept", v.deptName == null ? null : map("name", v.deptName),
                    "checkuser", map("name", v.checkuser), "date", v.date, "regulationType", v.regulationType,
                    "picList", v.pics == null ? null : urls(v.pics)));
        }
        return page(rows, p);
    }

    private Reply addViolation(Map<String, String> p, List<String> files, String user) {
        if (person(arg(p, "userid")) == null) return fail("未找到该人员");
        if (arg(p, "descript").isEmpty()) return fail("请填写违章描述");
        Violation v = new Violation();
        v.id = nextId();
        v.personId = arg(p, "userid");
        v.describe = arg(p, "descript");
        v.regulationType = "2".equals(arg(p, "type")) ? 2 : 1;
        v.deptName = arg(p, "checkdept");
        v.checkuser = arg(p, "checkuser").isEmpty() ? account(user).name : arg(p, "checkuser");
        v.date = dateOrToday(arg(p, "checkdate"));
        v.pics.addAll(files);
        violations.add(v);
        return new Reply(0, "上传成功", 0, v.id);
    }

    private Reply certificateList(Map<String, String> p) {
        List<Certificate> list = new ArrayList<>();
        for (Certificate c : certificates) if (c.personId.equals(arg(p, "id"))) list.add(c);
        Collections.sort(list, new Comparator<Certificate>() {
            @Override
            public int compare(Certificate a, Certificate b) {
                int c = b.date.compareTo(a.date);
                return c != 0 ? c : Long.compare(Long.parseLong(b.id), Long.parseLong(a.id));
            }
        });
        if ("asc".equalsIgnoreCase(arg(p, "order"))) Collections.reverse(list);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Certificate c : list) {
            rows.add(map("id", c.id, "name", c.name, "number", c.number, "date", c.date, "indate", c.indate,
                    "oragn", c.oragn, "picList", c.pics == null ? null : urls(c.pics)));
        }
        return page(rows, p);
    }

    private Reply addCertificate(Map<String, String> p, List<String> files) {
        if (person(arg(p, "userid")) == null) return fail("未找到该人员");
        if (arg(p, "name").isEmpty() || arg(p, "num").isEmpty()) return fail("请填写证书名称和编号");
        Certificate c = new Certificate();
        c.id = nextId();
        c.personId = arg(p, "userid");
        c.name = arg(p, "name");
        c.number = arg(p, "num");
        c.date = normDate(arg(p, "fzDate"));
        c.indate = arg(p, "inDate");
        c.oragn = arg(p, "fzDept");
        c.pics.addAll(files);
        certificates.add(c);
        return new Reply(0, "上传成功", 0, c.id);
    }

    // ---- training records ----

    private Reply trainRecord(String id) {
        Training t = training(id);
        if (t == null) return fail("未找到该培训记录");
        return ok(map("id", t.id, "trainName", t.name, "departName", deptName(t.dept), "trainType", t.trainType,
                "trainTime", t.startTime + "——" + t.endTime, "trainPlace", t.place));
    }

    private Reply recordContent(String id) {
        Training t = training(id);
        if (t == null) return fail("未找到该培训记录");
        return ok(map("type", t.contentType, "content", t.content));
    }

    private Reply recordPersons(Map<String, String> p) {
        String rid = arg(p, "RecordID").isEmpty() ? arg(p, "id") : arg(p, "RecordID");
        if (training(rid) == null) return fail("未找到该培训记录");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Grade g : grades) {
            if (!g.trainId.equals(rid)) continue;
            Person ps = person(g.personId);
            rows.add(map("ID", g.id, "PersonID", g.personId, "PersonName", ps == null ? "" : ps.name,
                    "IdentifyID", ps == null ? "" : ps.identifyId, "TrainDepart", ps == null ? "" : deptName(ps.dept),
                    "ISPass", g.pass, "Face", ps == null ? "" : url(ps.face), "SGrade", g.grade,
                    "Answer", g.answer, "RightAnswer", g.rightAnswer));
        }
        return page(rows, p);
    }

    private Reply downloadRecord(String id) {
        Training t = training(id);
        if (t == null) return fail("未找到该培训记录");
        StringBuilder sb = new StringBuilder();
        sb.append("培训名称,").append(csv(t.name)).append("\r\n");
        sb.append("组织单位,").append(csv(deptName(t.dept))).append("\r\n");
        sb.append("培训类型,").append(csv(t.trainType)).append("\r\n");
        sb.append("培训时间,").append(t.startTime).append(" - ").append(t.endTime).append("\r\n");
        sb.append("培训地点,").append(csv(t.place)).append("\r\n");
        sb.append("学时,").append(num(t.period)).append("\r\n\r\n");
        sb.append("姓名,身份证号,单位,成绩,是否合格\r\n");
        for (Grade g : grades) {
            if (!g.trainId.equals(t.id)) continue;
            Person ps = person(g.personId);
            sb.append(csv(ps == null ? "" : ps.name)).append(',').append(ps == null ? "" : ps.identifyId).append(',')
                    .append(csv(ps == null ? "" : deptName(ps.dept))).append(',')
                    .append(g.grade < 0 ? "未考试" : num(g.grade)).append(',').append(g.pass == 1 ? "合格" : "不合格")
                    .append("\r\n");
        }
        // Offered under the training's own name, as the record's document is named.
        return writeDownload("TrainRecord_" + t.id + ".csv", t.name + ".csv", sb.toString());
    }

    private Reply downloadGrade(String id) {
        Grade g = null;
        for (Grade x : grades) if (x.id.equals(id)) g = x;
        if (g == null) return fail("未找到该答题记录");
        Person ps = person(g.personId);
        Training t = training(g.trainId);
        StringBuilder sb = new StringBuilder();
        sb.append("姓名,").append(csv(ps == null ? "" : ps.name)).append("\r\n");
        sb.append("身份证号,").append(ps == null ? "" : ps.identifyId).append("\r\n");
        sb.append("培训名称,").append(csv(t == null ? "" : t.name)).append("\r\n");
        sb.append("成绩,").append(g.grade < 0 ? "未考试" : num(g.grade)).append("\r\n");
        sb.append("是否合格,").append(g.pass == 1 ? "合格" : "不合格").append("\r\n");
        sb.append("题号,作答,正确答案\r\n");
        for (int i = 0; i < Math.max(g.answer.length(), g.rightAnswer.length()); i++) {
            sb.append(i + 1).append(',').append(i < g.answer.length() ? g.answer.charAt(i) : ' ').append(',')
                    .append(i < g.rightAnswer.length() ? g.rightAnswer.charAt(i) : ' ').append("\r\n");
        }
        return writeDownload("Grade_" + g.id + ".csv", "Grade_" + g.id + ".csv", sb.toString());
    }

    /** Stores the file as stored and tells the app to save it as fileName. */
    private Reply writeDownload(String stored, String fileName, String text) {
        File dir = new File(filesDir, "records");
        dir.mkdirs();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, stored)), StandardCharsets.UTF_8)) {
            w.write('\uFEFF');
            w.write(text);
        } catch (IOException e) {
            return fail("生成文件失败");
        }
        return ok(map("url", url("records/" + stored), "fileName", fileName));
    }

    // ---- safety log ----

    private Reply addSafeLog(String a, Map<String, String> p, List<String> files, String user) {
        SafeLog l = new SafeLog();
        l.id = nextId();
        l.date = today();
        l.account = user;
        l.description = arg(p, "description");
        if (a.equals("addsafesolution")) {
            l.kind = "SafeSolution";
            l.title = arg(p, "name", "title");
            l.content = arg(p, "content");
        } else if (a.equals("addsafeverify")) {
            l.kind = "SafeVerify";
            l.location = arg(p, "address", "location");
            l.target = arg(p, "object", "target");
        } else if (a.equals("addbeforeorafterworkmeeting")) {
            l.kind = "BeforeOrAfterWorkMeeting";
            l.location = arg(p, "address", "location");
            l.team = arg(p, "team");
        } else {
            l.kind = "SafeExercise";
            l.title = arg(p, "title");
            l.subject = arg(p, "subject");
        }
        l.photos.addAll(files);
        safeLogs.add(l);
        return new Reply(0, "新增成功", 0, l.id);
    }

    private Map<String, Object> safeRecord(String date) {
        Map<String, Object> r = new LinkedHashMap<>();
        String[] kinds = {"SafeExercise", "SafeSolution", "SafeVerify", "BeforeOrAfterWorkMeeting"};
        for (String k : kinds) r.put(k, new ArrayList<Object>());
        for (SafeLog l : safeLogs(date)) {
            Map<String, Object> m;
            if (l.kind.equals("SafeExercise")) {
                m = map("Title", l.title, "Subject", l.subject, "Description", l.description, "Photo", photoUrls(l));
            } else if (l.kind.equals("SafeSolution")) {
                m = map("Title", l.title, "Description", l.description, "Content", l.content);
            } else if (l.kind.equals("SafeVerify")) {
                m = map("Description", l.description, "Target", l.target, "Location", l.location, "Photo", photoUrls(l));
            } else {
                m = map("Team", l.team, "Location", l.location, "Description", l.description, "Photo", photoUrls(l));
            }
            @SuppressWarnings("unchecked")
            List<Object> list = (List<Object>) r.get(l.kind);
            list.add(m);
        }
        return r;
    }

    private String photoUrls(SafeLog l) {
        StringBuilder sb = new StringBuilder();
        for (String u : urls(l.photos)) sb.append(sb.length() == 0 ? "" : ",").append(u);
        return sb.toString();
    }

    /** The HTML page behind GetSafeRecordShareUrl. */
    public synchronized String safeLogPage(String date) {
        String d = dateOrToday(date);
        String[][] kinds = {{"SafeSolution", "安全方案"}, {"SafeVerify", "安全检查"},
                {"BeforeOrAfterWorkMeeting", "班前班后会"}, {"SafeExercise", "安全日活动"}};
        StringBuilder sb = new StringBuilder(head("安全日志 " + d));
        for (String[] k : kinds) {
            sb.append("<h2>").append(k[1]).append("</h2><ul>");
            int n = 0;
            for (SafeLog l : safeLogs(d)) {
                if (!l.kind.equals(k[0])) continue;
                n++;
                sb.append("<li>");
                for (String s : new String[]{l.title, l.subject, l.team, l.location, l.target, l.content, l.description}) {
                    if (s != null && !s.isEmpty()) sb.append(html(s)).append("；");
                }
                for (String u : urls(l.photos)) sb.append("<img src=\"").append(u).append("\" width=\"80\">");
                sb.append("</li>");
            }
            if (n == 0) sb.append("<li>无</li>");
            sb.append("</ul>");
        }
        return sb.append("</body></html>").toString();
    }

    // ---- notices ----

    private List<Map<String, Object>> notices() {
        List<Notice> list = new ArrayList<>(notices);
        Collections.sort(list, new Comparator<Notice>() {
            @Override
            public int compare(Notice a, Notice b) {
                return b.issueTime.compareTo(a.issueTime);
            }
        });
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Notice n : list) rows.add(noticeMap(n));
        return rows;
    }

    private Reply notice(String id) {
        for (Notice n : notices) if (n.id.equals(id)) return ok(noticeMap(n));
        return new Reply(1, "该通知不存在", 0, new LinkedHashMap<String, Object>());
    }

    private Map<String, Object> noticeMap(Notice n) {
        return map("Id", n.id, "Title", n.title, "Content", n.content, "Issuer", n.issuer, "IssueTime", n.issueTime,
                "ValidTime", n.validTime, "EndTime", n.endTime, "Important", n.important, "State", n.state);
    }

    // ---- statistics ----

    private Map<String, Object> trainData(String deptid) {
        Set<String> ids = personIds(deptid);
        if (ids.isEmpty()) return null; // a department without persons has no figures
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        Set<String> trained = new HashSet<>(), yearTrained = new HashSet<>(), yearTrains = new HashSet<>();
        double hours = 0, yearHours = 0, yearPeriod = 0;
        int yearTimes = 0, yearTested = 0, yearPassed = 0;
        for (Grade g : grades) {
            Training t = training(g.trainId);
            if (t == null || !ids.contains(g.personId)) continue;
            trained.add(g.personId);
            hours += t.period;
            if (!t.startTime.startsWith(year)) continue;
            yearTrained.add(g.personId);
            yearTimes++;
            yearHours += t.period;
            if (yearTrains.add(t.id)) yearPeriod += t.period;
            if (g.grade >= 0) {
                yearTested++;
                if (g.pass == 1) yearPassed++;
            }
        }
        int n = ids.size();
        return map("PersonCount", String.valueOf(n), "PercentOfTrain", pct(trained.size(), n),
                "AverageOfPeriod", String.format(Locale.ROOT, "%.1f", n == 0 ? 0 : hours / n),
                "YearTrainPersonCount", String.valueOf(yearTrained.size()), "YearTrainPeriod", num(yearPeriod),
                "YearTrainPersonTime", String.valueOf(yearTimes),
                "YearAverageOfPeriod", String.format(Locale.ROOT, "%.1f", n == 0 ? 0 : yearHours / n),
                "YearPercentOfTrain", pct(yearTrained.size(), n), "YearPercentOfPassed", pct(yearPassed, yearTested));
    }

    /** Per month of the current year: person-times trained and hours of the trainings held (none without persons). */
    private Map<String, Object> trainChart(String deptid) {
        Set<String> ids = personIds(deptid);
        if (ids.isEmpty()) return null;
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        List<String> labels = new ArrayList<>();
        List<Float> personsPerMonth = new ArrayList<>(), periods = new ArrayList<>();
        for (int m = 1; m <= 12; m++) {
            labels.add(m + "月");
            String prefix = String.format(Locale.ROOT, "%s-%02d", year, m);
            int times = 0;
            float period = 0;
            Set<String> held = new HashSet<>();
            for (Grade g : grades) {
                Training t = training(g.trainId);
                if (t == null || !ids.contains(g.personId) || !t.startTime.startsWith(prefix)) continue;
                times++;
                if (held.add(t.id)) period += t.period;
            }
            personsPerMonth.add((float) times);
            periods.add(period);
        }
        return map("labels", labels, "persons", personsPerMonth, "periods", periods);
    }

    private Set<String> personIds(String deptid) {
        Set<String> sub = subtree(deptid);
        Set<String> ids = new HashSet<>();
        for (Person ps : persons) if (sub == null || sub.contains(ps.dept)) ids.add(ps.id);
        return ids;
    }

    // ---- score management ----

    private Reply scorePersons(Map<String, String> p) {
        boolean byUnit = !p.containsKey("personname") && p.containsKey("departname");
        String word = byUnit ? arg(p, "departName") : arg(p, "PersonName");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Person ps : persons) {
            List<Object> dl = new ArrayList<>();
            boolean unitHit = false;
            for (Unit u : ps.units) {
                if (!current(u)) continue;
                unitHit |= deptName(u.deptId).contains(word);
                dl.add(map("id", u.deptId, "name", deptName(u.deptId), "roleName", roleName(u.roleId),
                        "roleId", u.roleId, "score", score(ps.id, u.deptId)));
            }
            if (byUnit ? unitHit : ps.name.contains(word)) {
                rows.add(map("id", ps.id, "name", ps.name, "identifyId", ps.identifyId, "deptList", dl));
            }
        }
        return page(rows, p);
    }

    private Reply rules(String personId, String deptId) {
        Unit u = unit(person(personId), deptId);
        if (u == null) return fail("该人员不在此单位");
        List<Object> out = new ArrayList<>();
        for (RuleClass c : ruleClasses) {
            if (!c.roles.isEmpty() && !c.roles.contains(u.roleId)) continue;
            List<Object> subs = new ArrayList<>();
            for (Rule r : c.rules) {
                subs.add(map("ID", r.id, "Classify", c.classify, "RuleContent", r.content, "CheckType", r.checkType,
                        "Times", r.times, "OneTimeScore", r.oneTimeScore, "StandardScore", r.standardScore));
            }
            out.add(map("Classify", c.classify, "SubList", subs));
        }
        return ok(out);
    }

    private Reply currentScore(Map<String, String> p) {
        String personId = arg(p, "personId"), deptId = arg(p, "deptId"), ruleId = arg(p, "ruleId");
        if (unit(person(personId), deptId) == null) return fail("该人员不在此单位");
        if (rule(ruleId) == null) return fail("未找到该积分标准");
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        int sum = 0;
        for (ScoreEntry e : scoreEntries) {
            if (e.personId.equals(personId) && e.deptId.equals(deptId) && e.ruleId.equals(ruleId)
                    && e.recordTime.startsWith(year)) sum += e.score;
        }
        return ok(map("CurrentScore", sum));
    }

    private Reply addIntegral(Map<String, String> p, String user) {
        String personId = arg(p, "personId"), deptId = arg(p, "deptId");
        Unit u = unit(person(personId), deptId);
        if (u == null) return fail("该人员不在此单位");
        Rule r = rule(arg(p, "ruleId"));
        if (r == null) return fail("未找到该积分标准");
        if (!applies(r, u.roleId)) return fail("该积分标准不适用于此人员");
        int times;
        try {
            times = Integer.parseInt(arg(p, "integralTimes"));
        } catch (NumberFormatException e) {
            times = 0;
        }
        if (times < 1) return fail("次数有误");
        if (times > r.times) return fail("超出本项最大次数（" + r.times + "次）");
        ScoreEntry e = new ScoreEntry();
        e.id = nextId();
        e.personId = personId;
        e.deptId = deptId;
        e.ruleId = r.id;
        e.times = times;
        e.score = (r.checkType == 0 ? -1 : 1) * times * r.oneTimeScore;
        e.recordTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        e.account = user;
        scoreEntries.add(e);
        return new Reply(0, "新增积分成功", 0, String.valueOf(score(personId, deptId)));
    }

    private Reply scoreDetails(Map<String, String> p) {
        String personId = arg(p, "personId"), deptId = arg(p, "deptId");
        if (unit(person(personId), deptId) == null) return fail("该人员不在此单位");
        String start = normDate(arg(p, "startDate")), end = normDate(arg(p, "endDate"));
        List<ScoreEntry> list = new ArrayList<>();
        for (ScoreEntry e : scoreEntries) {
            String d = e.recordTime.substring(0, 10);
            if (e.personId.equals(personId) && e.deptId.equals(deptId) && (start.isEmpty() || d.compareTo(start) >= 0)
                    && (end.isEmpty() || d.compareTo(end) <= 0)) list.add(e);
        }
        Collections.sort(list, new Comparator<ScoreEntry>() {
            @Override
            public int compare(ScoreEntry a, ScoreEntry b) {
                return b.recordTime.compareTo(a.recordTime);
            }
        });
        List<Map<String, Object>> rows = new ArrayList<>();
        for (ScoreEntry e : list) {
            Rule r = rule(e.ruleId);
            rows.add(map("id", e.id, "content", r == null ? "" : r.content, "isBreak", e.score < 0,
                    "breakTime", e.times, "score", e.score, "recordTime", e.recordTime));
        }
        Reply paged = page(rows, p);
        paged.result = map("CurrentScore", String.valueOf(score(personId, deptId)), "List", paged.result);
        return paged;
    }

    private Reply scoreHistory(Map<String, String> p) {
        Person ps = person(arg(p, "personId"));
        if (ps == null) return fail("未找到该人员");
        String start = normDate(arg(p, "startDate")), end = normDate(arg(p, "endDate"));
        List<Unit> list = new ArrayList<>();
        for (Unit u : ps.units) {
            String uEnd = u.workEndTime == null ? "" : u.workEndTime;
            if ((end.isEmpty() || u.workStartTime.compareTo(end) <= 0) && (start.isEmpty() || uEnd.isEmpty()
                    || uEnd.compareTo(start) >= 0)) list.add(u);
        }
        Collections.sort(list, new Comparator<Unit>() {
            @Override
            public int compare(Unit a, Unit b) {
                return b.workStartTime.compareTo(a.workStartTime);
            }
        });
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Unit u : list) {
            rows.add(map("deptId", u.deptId, "deptName", deptName(u.deptId), "role", roleName(u.roleId),
                    "workStartTime", u.workStartTime, "workEndTime", u.workEndTime == null ? "" : u.workEndTime,
                    "score", u.baseScore == null ? "" : String.valueOf(score(ps.id, u.deptId))));
        }
        return page(rows, p);
    }

    private Unit unit(Person ps, String deptId) {
        if (ps == null) return null;
        Unit found = null;
        for (Unit u : ps.units) if (u.deptId.equals(deptId) && (found == null || current(u))) found = u;
        return found;
    }

    private boolean current(Unit u) {
        return u.workEndTime == null || u.workEndTime.isEmpty() || u.workEndTime.compareTo(today()) >= 0;
    }

    private Rule rule(String id) {
        for (RuleClass c : ruleClasses) for (Rule r : c.rules) if (r.id.equals(id)) return r;
        return null;
    }

    private boolean applies(Rule rule, String roleId) {
        for (RuleClass c : ruleClasses) {
            if (c.rules.contains(rule)) return c.roles.isEmpty() || c.roles.contains(roleId);
        }
        return false;
    }

    private String roleName(String id) {
        for (Role r : roles) if (r.id.equals(id)) return r.name;
        return "";
    }

    // ---- certificate query sites ----

    private List<Object> certSites() {
        List<Object> out = new ArrayList<>();
        for (CertSite s : certSites) out.add(map("name", s.name, "url", siteUrl(s.page), "hasChild", s.hasChild));
        return out;
    }

    private List<Object> certAreas(String parentName) {
        List<Object> out = new ArrayList<>();
        for (CertSite s : certSites) {
            if (!s.name.equals(parentName)) continue;
            for (CertArea a : s.areas) {
                List<Object> child = new ArrayList<>();
                for (CertProvince c : a.child) child.add(map("name", c.name, "url", siteUrl(c.page)));
                out.add(map("group", a.group, "child", child));
            }
        }
        return out;
    }

    private String siteUrl(String page) {
        return page == null || page.isEmpty() ? "" : base + "/site/" + page;
    }

    /** The certificate query page of a site: a form searching certificates by number or ID number. */
    public synchronized String sitePage(String page, String q) {
        String title = null;
        for (CertSite s : certSites) {
            if (page.equals(s.page)) title = s.name;
            for (CertArea a : s.areas) for (CertProvince c : a.child) if (page.equals(c.page)) title = s.name + " " + c.name;
        }
        if (title == null) return null;
        StringBuilder sb = new StringBuilder(head(title + " 证书查询"));
        sb.append("<form method=\"get\"><input name=\"q\" value=\"").append(html(q))
                .append("\" placeholder=\"证书编号或身份证号\"><button>查询</button></form>");
        if (!q.isEmpty()) {
            sb.append("<ul>");
            int n = 0;
            for (Certificate c : certificates) {
                Person ps = person(c.personId);
                if (c.number.equalsIgnoreCase(q) || (ps != null && ps.identifyId.equalsIgnoreCase(q))) {
                    n++;
                    sb.append("<li>").append(html(ps == null ? "" : ps.name)).append("：").append(html(c.name))
                            .append("，编号 ").append(html(c.number)).append("，发证日期 ").append(html(c.date))
                            .append("，发证机关 ").append(html(c.oragn)).append("</li>");
                }
            }
            if (n == 0) sb.append("<li>未查询到证书</li>");
            sb.append("</ul>");
        }
        return sb.append("</body></html>").toString();
    }

    // ---- shared helpers ----

    /** Image and file references of the seed that the server must create ("seed/..."). */
    synchronized Set<String> seedFiles() {
        Set<String> refs = new LinkedHashSet<>();
        for (Person p : persons) refs.add(p.face);
        for (Violation v : violations) refs.addAll(v.pics);
        for (Certificate c : certificates) refs.addAll(c.pics);
        for (SafeLog l : safeLogs) refs.addAll(l.photos);
        Set<String> out = new LinkedHashSet<>();
        for (String r : refs) if (r != null && r.startsWith("seed/")) out.add(r);
        return out;
    }

    private Reply page(List<?> rows, Map<String, String> p) {
        int total = rows.size();
        int pageNo = toInt(arg(p, "page"), 1), size = toInt(arg(p, "rows"), 0);
        if (size <= 0) return new Reply(0, "成功", total, new ArrayList<Object>(rows));
        int from = Math.min(total, Math.max(0, (pageNo - 1) * size));
        return new Reply(0, "成功", total, new ArrayList<Object>(rows.subList(from, Math.min(total, from + size))));
    }

    private static Reply ok(Object result) {
        return new Reply(0, "成功", result instanceof List ? ((List<?>) result).size() : 0, result);
    }

    private static Reply fail(String message) {
        return new Reply(1, message, 0, null);
    }

    /** First non-empty of the named parameters (names are lower-cased by the server). */
    static String arg(Map<String, String> p, String... names) {
        for (String n : names) {
            String v = p.get(n.toLowerCase(Locale.ROOT));
            if (v != null && !v.trim().isEmpty()) return v.trim();
        }
        return "";
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private String url(String ref) {
        return ref == null || ref.isEmpty() ? "" : base + "/files/" + ref;
    }

    private List<String> urls(List<String> refs) {
        List<String> out = new ArrayList<>();
        for (String r : refs) out.add(url(r));
        return out;
    }

    private String nextId() {
        return String.valueOf(++mNextId);
    }

    private Training training(String id) {
        for (Training t : trainings) if (t.id.equals(id)) return t;
        return null;
    }

    private Person personByIdentity(String identity) {
        for (Person p : persons) if (p.identifyId.equalsIgnoreCase(identity)) return p;
        return null;
    }

    private Dept dept(String id) {
        for (Dept d : depts) if (d.id.equals(id)) return d;
        return null;
    }

    private String deptName(String id) {
        Dept d = dept(id);
        return d == null ? "" : d.name;
    }

    private Map<String, Object> deptObj(String id) {
        return map("id", id == null ? "" : id, "name", deptName(id));
    }

    /** The department and all below it; null (= everything) for an empty or unknown id. */
    private Set<String> subtree(String id) {
        if (id == null || id.isEmpty() || dept(id) == null) return null;
        Set<String> out = new HashSet<>();
        out.add(id);
        boolean grew = true;
        while (grew) {
            grew = false;
            for (Dept d : depts) if (out.contains(d.parentid) && out.add(d.id)) grew = true;
        }
        return out;
    }

    private String userTypeName(String code) {
        for (UserType t : userTypes) if (t.code.equals(code)) return t.name;
        return "";
    }

    /** 18 characters, a valid birth date and the ISO 7064 check character. */
    public static boolean validIdentity(String id) {
        if (id == null || !id.matches("\\d{17}[0-9Xx]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(id.charAt(17))) return false;
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        f.setLenient(false);
        try {
            f.parse(id.substring(6, 14));
            return true;
        } catch (java.text.ParseException e) {
            return false;
        }
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
    }

    private static String dateOrToday(String s) {
        String d = normDate(s);
        return d.isEmpty() ? today() : d;
    }

    /** yyyy-MM-dd from yyyy-MM-dd, yyyy/M/d or yyyy.MM.dd (a time part is dropped). */
    static String normDate(String s) {
        if (s == null || s.trim().isEmpty()) return "";
        String d = s.trim().split(" ")[0].replace('/', '-').replace('.', '-');
        String[] parts = d.split("-");
        try {
            if (parts.length == 3) {
                return String.format(Locale.ROOT, "%04d-%02d-%02d", Integer.parseInt(parts[0]),
                        Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
            }
        } catch (NumberFormatException ignored) {
        }
        return d;
    }

    private static int toInt(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static String num(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    private static String pct(int a, int b) {
        return String.format(Locale.ROOT, "%.1f%%", b == 0 ? 0 : 100.0 * a / b);
    }

    private static String csv(String s) {
        return s == null ? "" : s.contains(",") || s.contains("\"") ? "\"" + s.replace("\"", "\"\"") + "\"" : s;
    }

    static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String head(String title) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + html(title) + "</title></head><body><h1>" + html(title) + "</h1>";
    }
}
