package de.dalsano.p13n.shared.time;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The time zones of each country, as a plain table so that client code can use it as well.
 */
public class TzDatabase {
	
	/** One time zone of a country */
	public static class TzEntry {
		
		/** tz database id, e.g. 'Europe/Berlin' */
		public final String zoneName;
		
		TzEntry(final String zoneName) {
			this.zoneName = zoneName;
		}
		
	}
	
	/**
	 * ISO 3166 country code = its canonical location zones, taken from the tz data of ICU4J 74.2
	 * (2023c)
	 */
	private static final String[] COUNTRY_ZONES = {
		"AD=Europe/Andorra", "AE=Asia/Dubai", "AF=Asia/Kabul", "AG=America/Antigua", "AI=America/Anguilla",
		"AL=Europe/Tirane", "AM=Asia/Yerevan", "AO=Africa/Luanda",
		"AQ=Antarctica/Casey,Antarctica/Davis,Antarctica/DumontDUrville,Antarctica/Mawson,Antarctica/McMurdo"
		        + ",Antarctica/Palmer,Antarctica/Rothera,Antarctica/Syowa,Antarctica/Troll,Antarctica/Vostok",
		"AR=America/Argentina/La_Rioja,America/Argentina/Rio_Gallegos,America/Argentina/Salta"
		        + ",America/Argentina/San_Juan,America/Argentina/San_Luis,America/Argentina/Tucuman"
		        + ",America/Argentina/Ushuaia,America/Buenos_Aires,America/Catamarca,America/Cordoba"
		        + ",America/Jujuy,America/Mendoza",
		"AS=Pacific/Pago_Pago", "AT=Europe/Vienna",
		"AU=Antarctica/Macquarie,Australia/Adelaide,Australia/Brisbane,Australia/Broken_Hill,Australia/Darwin"
		        + ",Australia/Eucla,Australia/Hobart,Australia/Lindeman,Australia/Lord_Howe,Australia/Melbourne"
		        + ",Australia/Perth,Australia/Sydney",
		"AW=America/Aruba", "AX=Europe/Mariehamn", "AZ=Asia/Baku", "BA=Europe/Sarajevo", "BB=America/Barbados",
		"BD=Asia/Dhaka", "BE=Europe/Brussels", "BF=Africa/Ouagadougou", "BG=Europe/Sofia", "BH=Asia/Bahrain",
		"BI=Africa/Bujumbura", "BJ=Africa/Porto-Novo", "BL=America/St_Barthelemy", "BM=Atlantic/Bermuda",
		"BN=Asia/Brunei", "BO=America/La_Paz", "BQ=America/Kralendijk",
		"BR=America/Araguaina,America/Bahia,America/Belem,America/Boa_Vista,America/Campo_Grande,America/Cuiaba"
		        + ",America/Eirunepe,America/Fortaleza,America/Maceio,America/Manaus,America/Noronha"
		        + ",America/Porto_Velho,America/Recife,America/Rio_Branco,America/Santarem,America/Sao_Paulo",
		"BS=America/Nassau", "BT=Asia/Thimphu", "BW=Africa/Gaborone", "BY=Europe/Minsk", "BZ=America/Belize",
		"CA=America/Blanc-Sablon,America/Cambridge_Bay,America/Coral_Harbour,America/Creston,America/Dawson"
		        + ",America/Dawson_Creek,America/Edmonton,America/Fort_Nelson,America/Glace_Bay,America/Goose_Bay"
		        + ",America/Halifax,America/Inuvik,America/Iqaluit,America/Moncton,America/Rankin_Inlet"
		        + ",America/Regina,America/Resolute,America/St_Johns,America/Swift_Current,America/Toronto"
		        + ",America/Vancouver,America/Whitehorse,America/Winnipeg",
		"CC=Indian/Cocos", "CD=Africa/Kinshasa,Africa/Lubumbashi", "CF=Africa/Bangui", "CG=Africa/Brazzaville",
		"CH=Europe/Zurich", "CI=Africa/Abidjan", "CK=Pacific/Rarotonga",
		"CL=America/Punta_Arenas,America/Santiago,Pacific/Easter", "CM=Africa/Douala",
		"CN=Asia/Shanghai,Asia/Urumqi", "CO=America/Bogota", "CR=America/Costa_Rica", "CU=America/Havana",
		"CV=Atlantic/Cape_Verde", "CW=America/Curacao", "CX=Indian/Christmas", "CY=Asia/Famagusta,Asia/Nicosia",
		"CZ=Europe/Prague", "DE=Europe/Berlin,Europe/Busingen", "DJ=Africa/Djibouti", "DK=Europe/Copenhagen",
		"DM=America/Dominica", "DO=America/Santo_Domingo", "DZ=Africa/Algiers",
		"EC=America/Guayaquil,Pacific/Galapagos", "EE=Europe/Tallinn", "EG=Africa/Cairo", "EH=Africa/El_Aaiun",
		"ER=Africa/Asmera", "ES=Africa/Ceuta,Atlantic/Canary,Europe/Madrid", "ET=Africa/Addis_Ababa",
		"FI=Europe/Helsinki", "FJ=Pacific/Fiji", "FK=Atlantic/Stanley",
		"FM=Pacific/Kosrae,Pacific/Ponape,Pacific/Truk", "FO=Atlantic/Faeroe", "FR=Europe/Paris",
		"GA=Africa/Libreville", "GB=Europe/London", "GD=America/Grenada", "GE=Asia/Tbilisi", "GF=America/Cayenne",
		"GG=Europe/Guernsey", "GH=Africa/Accra", "GI=Europe/Gibraltar",
		"GL=America/Danmarkshavn,America/Godthab,America/Scoresbysund,America/Thule", "GM=Africa/Banjul",
		"GN=Africa/Conakry", "GP=America/Guadeloupe", "GQ=Africa/Malabo", "GR=Europe/Athens",
		"GS=Atlantic/South_Georgia", "GT=America/Guatemala", "GU=Pacific/Guam", "GW=Africa/Bissau",
		"GY=America/Guyana", "HK=Asia/Hong_Kong", "HN=America/Tegucigalpa", "HR=Europe/Zagreb",
		"HT=America/Port-au-Prince", "HU=Europe/Budapest",
		"ID=Asia/Jakarta,Asia/Jayapura,Asia/Makassar,Asia/Pontianak", "IE=Europe/Dublin", "IL=Asia/Jerusalem",
		"IM=Europe/Isle_of_Man", "IN=Asia/Calcutta", "IO=Indian/Chagos", "IQ=Asia/Baghdad", "IR=Asia/Tehran",
		"IS=Atlantic/Reykjavik", "IT=Europe/Rome", "JE=Europe/Jersey", "JM=America/Jamaica", "JO=Asia/Amman",
		"JP=Asia/Tokyo", "KE=Africa/Nairobi", "KG=Asia/Bishkek", "KH=Asia/Phnom_Penh",
		"KI=Pacific/Enderbury,Pacific/Kiritimati,Pacific/Tarawa", "KM=Indian/Comoro", "KN=America/St_Kitts",
		"KP=Asia/Pyongyang", "KR=Asia/Seoul", "KW=Asia/Kuwait", "KY=America/Cayman",
		"KZ=Asia/Almaty,Asia/Aqtau,Asia/Aqtobe,Asia/Atyrau,Asia/Oral,Asia/Qostanay,Asia/Qyzylorda",
		"LA=Asia/Vientiane", "LB=Asia/Beirut", "LC=America/St_Lucia", "LI=Europe/Vaduz", "LK=Asia/Colombo",
		"LR=Africa/Monrovia", "LS=Africa/Maseru", "LT=Europe/Vilnius", "LU=Europe/Luxembourg", "LV=Europe/Riga",
		"LY=Africa/Tripoli", "MA=Africa/Casablanca", "MC=Europe/Monaco", "MD=Europe/Chisinau",
		"ME=Europe/Podgorica", "MF=America/Marigot", "MG=Indian/Antananarivo",
		"MH=Pacific/Kwajalein,Pacific/Majuro", "MK=Europe/Skopje", "ML=Africa/Bamako", "MM=Asia/Rangoon",
		"MN=Asia/Choibalsan,Asia/Hovd,Asia/Ulaanbaatar", "MO=Asia/Macau", "MP=Pacific/Saipan",
		"MQ=America/Martinique", "MR=Africa/Nouakchott", "MS=America/Montserrat", "MT=Europe/Malta",
		"MU=Indian/Mauritius", "MV=Indian/Maldives", "MW=Africa/Blantyre",
		"MX=America/Bahia_Banderas,America/Cancun,America/Chihuahua,America/Ciudad_Juarez,America/Hermosillo"
		        + ",America/Matamoros,America/Mazatlan,America/Merida,America/Mexico_City,America/Monterrey"
		        + ",America/Ojinaga,America/Tijuana",
		"MY=Asia/Kuala_Lumpur,Asia/Kuching", "MZ=Africa/Maputo", "NA=Africa/Windhoek", "NC=Pacific/Noumea",
		"NE=Africa/Niamey", "NF=Pacific/Norfolk", "NG=Africa/Lagos", "NI=America/Managua", "NL=Europe/Amsterdam",
		"NO=Europe/Oslo", "NP=Asia/Katmandu", "NR=Pacific/Nauru", "NU=Pacific/Niue",
		"NZ=Pacific/Auckland,Pacific/Chatham", "OM=Asia/Muscat", "PA=America/Panama", "PE=America/Lima",
		"PF=Pacific/Gambier,Pacific/Marquesas,Pacific/Tahiti", "PG=Pacific/Bougainville,Pacific/Port_Moresby",
		"PH=Asia/Manila", "PK=Asia/Karachi", "PL=Europe/Warsaw", "PM=America/Miquelon", "PN=Pacific/Pitcairn",
		"PR=America/Puerto_Rico", "PS=Asia/Gaza,Asia/Hebron", "PT=Atlantic/Azores,Atlantic/Madeira,Europe/Lisbon",
		"PW=Pacific/Palau", "PY=America/Asuncion", "QA=Asia/Qatar", "RE=Indian/Reunion", "RO=Europe/Bucharest",
		"RS=Europe/Belgrade",
		"RU=Asia/Anadyr,Asia/Barnaul,Asia/Chita,Asia/Irkutsk,Asia/Kamchatka,Asia/Khandyga,Asia/Krasnoyarsk"
		        + ",Asia/Magadan,Asia/Novokuznetsk,Asia/Novosibirsk,Asia/Omsk,Asia/Sakhalin,Asia/Srednekolymsk"
		        + ",Asia/Tomsk,Asia/Ust-Nera,Asia/Vladivostok,Asia/Yakutsk,Asia/Yekaterinburg,Europe/Astrakhan"
		        + ",Europe/Kaliningrad,Europe/Kirov,Europe/Moscow,Europe/Samara,Europe/Saratov,Europe/Ulyanovsk"
		        + ",Europe/Volgograd",
		"RW=Africa/Kigali", "SA=Asia/Riyadh", "SB=Pacific/Guadalcanal", "SC=Indian/Mahe", "SD=Africa/Khartoum",
		"SE=Europe/Stockholm", "SG=Asia/Singapore", "SH=Atlantic/St_Helena", "SI=Europe/Ljubljana",
		"SJ=Arctic/Longyearbyen", "SK=Europe/Bratislava", "SL=Africa/Freetown", "SM=Europe/San_Marino",
		"SN=Africa/Dakar", "SO=Africa/Mogadishu", "SR=America/Paramaribo", "SS=Africa/Juba", "ST=Africa/Sao_Tome",
		"SV=America/El_Salvador", "SX=America/Lower_Princes", "SY=Asia/Damascus", "SZ=Africa/Mbabane",
		"TC=America/Grand_Turk", "TD=Africa/Ndjamena", "TF=Indian/Kerguelen", "TG=Africa/Lome", "TH=Asia/Bangkok",
		"TJ=Asia/Dushanbe", "TK=Pacific/Fakaofo", "TL=Asia/Dili", "TM=Asia/Ashgabat", "TN=Africa/Tunis",
		"TO=Pacific/Tongatapu", "TR=Europe/Istanbul", "TT=America/Port_of_Spain", "TV=Pacific/Funafuti",
		"TW=Asia/Taipei", "TZ=Africa/Dar_es_Salaam", "UA=Europe/Kiev,Europe/Simferopol", "UG=Africa/Kampala",
		"UM=Pacific/Midway,Pacific/Wake",
		"US=America/Adak,America/Anchorage,America/Boise,America/Chicago,America/Denver,America/Detroit"
		        + ",America/Indiana/Knox,America/Indiana/Marengo,America/Indiana/Petersburg"
		        + ",America/Indiana/Tell_City,America/Indiana/Vevay,America/Indiana/Vincennes"
		        + ",America/Indiana/Winamac,America/Indianapolis,America/Juneau,America/Kentucky/Monticello"
		        + ",America/Los_Angeles,America/Louisville,America/Menominee,America/Metlakatla,America/New_York"
		        + ",America/Nome,America/North_Dakota/Beulah,America/North_Dakota/Center"
		        + ",America/North_Dakota/New_Salem,America/Phoenix,America/Sitka,America/Yakutat,Pacific/Honolulu",
		"UY=America/Montevideo", "UZ=Asia/Samarkand,Asia/Tashkent", "VA=Europe/Vatican", "VC=America/St_Vincent",
		"VE=America/Caracas", "VG=America/Tortola", "VI=America/St_Thomas", "VN=Asia/Saigon", "VU=Pacific/Efate",
		"WF=Pacific/Wallis", "WS=Pacific/Apia", "YE=Asia/Aden", "YT=Indian/Mayotte", "ZA=Africa/Johannesburg",
		"ZM=Africa/Lusaka", "ZW=Africa/Harare"
	};
	
	private static final Map<String, Set<TzEntry>> BY_COUNTRY = new HashMap<String, Set<TzEntry>>();
	
	static {
		for(final String line : COUNTRY_ZONES) {
			final int eq = line.indexOf('=');
			final Set<TzEntry> entries = new LinkedHashSet<TzEntry>();
			for(final String zoneName : line.substring(eq + 1).split(",")) {
				entries.add(new TzEntry(zoneName));
			}
			BY_COUNTRY.put(line.substring(0, eq), Collections.unmodifiableSet(entries));
		}
	}
	
	/**
	 * @param countryCode upper case ISO 3166 code, e.g. 'DE'
	 * @return the time zones of the country; empty for an unknown code
	 */
	public static Set<TzEntry> getEntriesForCountryCode(final String countryCode) {
		final Set<TzEntry> entries = BY_COUNTRY.get(countryCode);
		return entries == null ? Collections.<TzEntry> emptySet() : entries;
	}
	
}
