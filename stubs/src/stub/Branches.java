// Stand-in for the bank's back end (tests only, not the bank's code): branch and ATM locator (states, cities, places).
package stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Rows of records("state"), records("city") (code, name, state), records("branch") and records("atm") (name, city, address1..3, phone, pin). */
public final class Branches implements Dispatcher.Area {
	@Override
	public void register(Dispatcher d) {
		d.on("STATELIST", Branches::states);
		d.on("CITYLIST", Branches::cities);
		d.on("ATMLIST", (r, b) -> places(b, r.is("TYPE", "1") ? "branch" : "atm", r.get("CITYCODE")));
		d.on("BRANCHDETAILBYCITY", (r, b) -> places(b, "branch", r.get("CITYCODE")));
	}

	static Reply codes(List<Map<String, String>> l) {
		if (l.isEmpty())
			return Reply.fail("No Data Found").put("COUNT", 0);
		Reply rep = Reply.ok().put("COUNT", l.size());
		for (int i = 1; i <= l.size(); i++)
			rep.put("NAME" + i, l.get(i - 1).get("name")).put("CODE" + i, l.get(i - 1).get("code"));
		return rep;
	}

	static Reply states(Req r, Bank b) {
		return codes(b.records("state"));
	}

	static Reply cities(Req r, Bank b) {
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> c : b.records("city"))
			if (r.get("STATECODE").isEmpty() || c.get("state").equals(r.get("STATECODE")))
				l.add(c);
		return codes(l);
	}

	/** Branches or ATMs of a city (all when the city is empty). */
	static Reply places(Bank b, String kind, String city) {
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> p : b.records(kind))
			if (city.isEmpty() || p.get("city").equals(city))
				l.add(p);
		if (l.isEmpty())
			return Reply.fail("No Data Found").put("COUNT", 0);
		Reply rep = Reply.ok().put("COUNT", l.size());
		for (int i = 1; i <= l.size(); i++) {
			Map<String, String> p = l.get(i - 1);
			String cityName = p.get("city");
			for (Map<String, String> c : b.records("city"))
				if (c.get("code").equals(p.get("city")))
					cityName = c.get("name");
			rep.put("NAME" + i, p.get("name")).put("CODE" + i, p.getOrDefault("code", "")).put("ADDRESS1" + i, p.get("address1"))
					.put("ADDRESS2" + i, p.get("address2")).put("ADDRESS3" + i, p.get("address3")).put("CITY" + i, cityName)
					.put("PIN" + i, p.getOrDefault("pin", "")).put("PHONEA" + i, p.getOrDefault("phone", ""));
		}
		return rep;
	}
}
