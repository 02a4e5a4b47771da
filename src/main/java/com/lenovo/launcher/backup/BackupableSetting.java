/*
 * Backs up and restores SharedPreferences as SettingInfo entries that carry type, category, name
 * and value attributes. newInstance makes sure the package directory and its shared_prefs
 * subfolder exist, and records that path in the static WORKING_DIR that backup() lists.
 * newInstance must therefore run before backup(). backup() reads each prefs file that is not
 * excluded and emits one entry per key, or one per element for string sets. restore() writes
 * entries back according to their type name and regroups consecutive set entries that share a
 * name.
 */
package com.lenovo.launcher.backup;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.launcher.customui.Debug;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BackupableSetting {
	private Context mContext = null;
	/**
	 * Static, so it is shared by every instance and holds whatever path the latest newInstance
	 * call set.
	 */
	private static String WORKING_DIR = null;

	private BackupableSetting(Context context, String category) {
		this.mContext = context;
	}

	public static BackupableSetting newInstance(Context context,
			String category) {
		Utilities utilities = Utilities.newInstance();
		String strPath = ConstantAdapter.getMyPackageDir(context);
		utilities.ensureDir(strPath);

		utilities = Utilities.newInstance();
		strPath = strPath + "//shared_prefs";
		utilities.ensureDir(strPath);

		WORKING_DIR = strPath;
		BackupableSetting instance = new BackupableSetting(context, category);
		return instance;
	}

	public void restore(List<InfoFactory.SettingInfo> settings) {
		AttributesManager atm = new AttributesManager();
		int end = settings.size();
		for (int i = 0; i < end; i++) {
			InfoFactory.SettingInfo info = (InfoFactory.SettingInfo) settings
					.get(i);
			String category = null;
			String type = null;
			try {
				// An entry whose category or type cannot be read is skipped before any preferences
				// file is opened.
				category = atm.getAttributeByName(info, "category")
						.getAttrValue();
				type = atm.getAttributeByName(info, "type").getAttrValue();
			} catch (Exception e) {
				continue;
			}
			SharedPreferences pref = this.mContext.getSharedPreferences(
					category, 32772);
			try {
				String name = atm.getAttributeByName(info, "name")
						.getAttrValue();
				String value = atm.getAttributeByName(info, "value")
						.getAttrValue();
				// Dispatch uses the simple class names that backup() writes. For example, type
				// "Integer" with value "5" becomes putInt(name, 5). A type that matches no branch
				// writes nothing, and each put commits on its own.
				if (String.class.getSimpleName().equals(type))
					pref.edit().putString(name, String.valueOf(value))
							.commit();
				else if (Boolean.class.getSimpleName().equals(type))
					pref.edit().putBoolean(name, Boolean.valueOf(value).booleanValue())
							.commit();
				else if (Float.class.getSimpleName().equals(type))
					pref.edit().putFloat(name, Float.valueOf(value).floatValue())
							.commit();
				else if (Integer.class.getSimpleName().equals(type))
					pref.edit().putInt(name, Integer.valueOf(value).intValue())
							.commit();
				else if (Long.class.getSimpleName().equals(type))
					pref.edit().putLong(name, Long.valueOf(value).longValue())
							.commit();
				else if (Set.class.getSimpleName().equals(type)) {
					// A string set is stored as consecutive entries sharing the same name
					Set<String> set = new HashSet<String>();
					// Scans forward from i while entries keep the same name; only the name is
					// compared, not the category. If entries 4, 5 and 6 are named "favs" and entry
					// 7 is not, j stops at 7 and i becomes 6, so the outer i++ resumes at 7. Empty
					// or null values are left out of the set.
					String setName = name;
					int j;
					for (j = i; j < end; j++)
						try {
							InfoFactory.SettingInfo info2 = (InfoFactory.SettingInfo) settings
									.get(j);
							String name2 = atm.getAttributeByName(info2, "name")
									.getAttrValue();
							if (!setName.equals(name2))
								break;
							String value2 = atm.getAttributeByName(info2,
									"value").getAttrValue();
							if ((value2 != null) && (!"".equals(value2)))
								set.add(value2);
						} catch (Exception e) {
							e.printStackTrace();
						}
					i = j - 1;

					pref.edit().putStringSet(setName, set).commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	ArrayList<InfoFactory.SettingInfo> backup(Context context) {
		Debug.R2.echo("BackupableSetting.retrieve");

		ArrayList<InfoFactory.SettingInfo> settings = null;
		// listFiles returns null when the directory is missing or unreadable, and backup then
		// returns null rather than an empty list.
		File[] prefFiles = new File(WORKING_DIR)
				.listFiles(ConstantAdapter.FILE_FILTER_SHARED_PREFS);
		if (prefFiles == null)
			return null;

		Debug.R2.echo("BackupableSetting.retrieve---extract settings");
		settings = new ArrayList<InfoFactory.SettingInfo>();
		for (int i = 0; i < prefFiles.length; i++) {
			// Stripping ".xml" turns the file name back into the preferences name that
			// getSharedPreferences expects.
			String simpleName = Utilities.newInstance().deSuffix(
					prefFiles[i].getName(), ".xml");

			SharedPreferences pref = context.getSharedPreferences(simpleName,
					0);

			// Files that set EXCLUDED_SETTING_KEY to true are skipped, as are the files named
			// "reaper" and "Msg".
			if(pref.getBoolean(ConstantAdapter.EXCLUDED_SETTING_KEY, false)) {//this pref will not get backup
				continue;
			}
			if (simpleName.equals("reaper")) {
				continue;
			}
			if (simpleName.equals("Msg")) {
				continue;
			}
			Map<String, ?> allPairs = pref.getAll();
			for (Map.Entry<String, ?> entry : allPairs.entrySet()) {
				InfoFactory.SettingInfo setting = InfoFactory.INSTANCE.new SettingInfo();
				// The file name serves as the entry's name and key and is also written below as
				// the category attribute that restore() uses to reopen the file.
				setting.name = simpleName;
				setting.setKey(simpleName);
				String attName = entry.getKey();
				Object attValue = entry.getValue();
				// Values of any other type keep an empty type string; restore() matches no branch
				// for "" and so writes nothing for them.
				String type = "";
				if ((attValue instanceof String))
					type = String.class.getSimpleName();
				else if ((attValue instanceof Boolean))
					type = Boolean.class.getSimpleName();
				else if ((attValue instanceof Integer))
					type = Integer.class.getSimpleName();
				else if ((attValue instanceof Long))
					type = Long.class.getSimpleName();
				else if ((attValue instanceof Float))
					type = Float.class.getSimpleName();
				else if ((attValue instanceof Set)) {
					type = Set.class.getSimpleName();
				}

				// A scalar becomes one entry whose value is its string form, for example a Float
				// of 1.5 becomes "1.5".
				if (!Set.class.getSimpleName().equals(type)) {
					setting.attrList.add(InfoFactory.INSTANCE.new Attribute("type",
							type));
					setting.attrList.add(InfoFactory.INSTANCE.new Attribute("category",
							setting.name));
					setting.attrList.add(InfoFactory.INSTANCE.new Attribute("name",
							attName));
					setting.attrList.add(InfoFactory.INSTANCE.new Attribute("value",
							attValue + ""));
				} else {
					// Each set element gets its own entry with the same name, and these entries
					// are added one after another so that restore() can regroup them.
					@SuppressWarnings("unchecked")
					Set<String> valueSet = (Set<String>) attValue;
					for (String nowValue : valueSet) {
						InfoFactory.SettingInfo setInfo = InfoFactory.INSTANCE.new SettingInfo();
						setInfo.attrList.add(InfoFactory.INSTANCE.new Attribute("type",
								type));
						setInfo.attrList.add(InfoFactory.INSTANCE.new Attribute(
								"category", setting.name));
						setInfo.attrList.add(InfoFactory.INSTANCE.new Attribute("name",
								attName));
						setInfo.attrList.add(InfoFactory.INSTANCE.new Attribute("value",
								nowValue));
						settings.add(setInfo);
					}
				}
				settings.add(setting);
			}
		}
		return settings;
	}
}
