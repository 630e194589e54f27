/*
 * Keeps per-list flags in two private preference files, "onboarding_lists" and "default_subjects",
 * where each key is a list id as a decimal string with an empty value, so only the key's presence
 * matters. It also reads a catalogue of built-in lists from array resources named lists_0, lists_1
 * and so on. In each entry, index 0 is a string resource name that serves as the list code, index
 * 1 is a message resource name or "0", and index 4 is a default-subject resource name or "0".
 * Category lookups first map the category's display name back to its code.
 */
package net.dravodex.prayermate.onboarding;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.orm.Category;

public class OnboardingUtils
{
	/**
	 * With flag true the key is added. With flag false the key is removed, and before that an
	 * analytics event is sent only if the key was present and the default preferences have
	 * finishedSetup set. The presence check must run before the remove, because it reads the same
	 * key.
	 */
	public static void setListOnboarding(Context context, Long listId, boolean flag)
	{
		SharedPreferences builtIn = context.getSharedPreferences("onboarding_lists", Context.MODE_PRIVATE);
		SharedPreferences.Editor be = builtIn.edit();

		if (flag){
			be.putString(Long.toString(listId), "").apply();
		}
		else{
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PrayerMateApplication.instance.getApplicationContext());
			if(isListOnboarding(context, listId) && preferences.getBoolean("finishedSetup", false) ){
				PrayerMateApplication app = null;
				if(context.getApplicationContext() instanceof PrayerMateApplication){
					app = (PrayerMateApplication)context.getApplicationContext();
					app.analyticsEvent("Onboarding_Flow_List_Setup");
				}

			}

			be.remove(Long.toString(listId)).apply();
		}

		Log.d("pm", "Setting list " + listId + " boarded to " + flag);
	}

	public static boolean isListOnboarding(Context context, Long listId)
	{
		SharedPreferences prefs = context.getSharedPreferences("onboarding_lists", Context.MODE_PRIVATE);
		return  prefs.contains(Long.toString(listId));
	}

	public static boolean isOnboardingMode(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("onboarding_lists", Context.MODE_PRIVATE);
		// Onboarding mode holds when any flagged key remains or when no category is visible. For
		// example, a fresh install with zero lists counts as onboarding even though the file is
		// empty.
		Log.d("pm", prefs.getAll().size() + " lists onboarding, therefore: " + (prefs.getAll().size() > 0 || Category.getVisibleCategories().size() == 0));
		return  (prefs.getAll().size() > 0 || Category.getVisibleCategories().size() == 0) ? true : false;
	}

	public static void disableAll(Context context)
	{
		Log.d("pm", "Disabling all.");
		SharedPreferences builtIn = context.getSharedPreferences("onboarding_lists", Context.MODE_PRIVATE);
		SharedPreferences.Editor be = builtIn.edit();

		be.clear().apply();
	}

	public static int numListsOnboarded(Context context)
	{
		SharedPreferences builtIn = context.getSharedPreferences("onboarding_lists", Context.MODE_PRIVATE);
		// Keys are not matched against the visible categories, so every flagged key is subtracted.
		// For example, 6 visible lists with 2 flagged keys gives 4.
		int numLists = Category.getVisibleCategories().size() - builtIn.getAll().size();
		return numLists;
	}

	public static int numListsNotOnboarded(final Context context)
	{
		SharedPreferences builtIn = context.getSharedPreferences("onboarding_lists", Context.MODE_PRIVATE);
		int numLists = builtIn.getAll().size();
		return numLists;
	}

	public static String getOnboardingMessageForList(Context context, Category cat)
	{
		// The code is recomputed from the category name on each pass. The first matching entry
		// wins, and both "no match" and a "0" message yield "".
		for(TypedArray onboardingList : getMultiTypedArray(context, "lists"))
		{
			String list = getCodeFromListName(cat.getName(), context);
			if(onboardingList.getString(0).equals(list))
			{
				if (onboardingList.getString(1).equals("0"))
					return "";
				int res = context.getResources().getIdentifier(onboardingList.getString(1), "string", context.getPackageName());
				return context.getString(res);
			}
		}
		return "";
	}

	public static String getOnboardingSubjectForList(Context context, Category cat)
	{
		for(TypedArray onboardingList : getMultiTypedArray(context, "lists"))
		{
			String list = getCodeFromListName(cat.getName(), context);

			if(onboardingList.getString(0).equals(list))
			{
				// Index 4 holds the default subject's string resource name, with "0" meaning none.
				String defSub = onboardingList.getString(4);
				if (defSub.equals("0"))
					return "";
				int res = context.getResources().getIdentifier(onboardingList.getString(4), "string", context.getPackageName());
				return context.getString(res);
			}
		}
		return "";
	}

	public static ArrayList<ArrayList<String>> getDefaultLists(Context context)
	{
		ArrayList<ArrayList<String>> defaultLists = new ArrayList<>();
		for(TypedArray onboardingList : getMultiTypedArray(context, "lists"))
		{
			ArrayList<String> listData = new ArrayList<>();
			// Entries with a real message name count as defaults, and each one returns its code,
			// its message name and index 2.
			if (onboardingList.getString(1).equals("0"))
				continue;

			listData.add(onboardingList.getString(0));
			listData.add(onboardingList.getString(1));
			listData.add(onboardingList.getString(2));

			defaultLists.add(listData);
		}

		return defaultLists;
	}

	public static ArrayList<ArrayList<String>> getSuggestedLists(Context context)
	{
		ArrayList<ArrayList<String>> suggestedLists = new ArrayList<>();
		for(TypedArray onboardingList : getMultiTypedArray(context, "lists"))
		{
			ArrayList<String> listData = new ArrayList<>();
			// Entries whose index 1 is "0" are the suggestions, returned as their code and index
			// 2.
			if (!onboardingList.getString(1).equals("0"))
				continue;

			listData.add(onboardingList.getString(0));
			listData.add(onboardingList.getString(2));

			suggestedLists.add(listData);
		}

		return suggestedLists;
	}

	public static ArrayList<ArrayList<String>> getAllBuiltInLists(Context context)
	{
		ArrayList<ArrayList<String>> builtInLists = new ArrayList<>();
		for(TypedArray onboardingList : getMultiTypedArray(context, "lists"))
		{
			ArrayList<String> listData = new ArrayList<>();
			// Only entries with exactly five items are kept, and index 4 is left out of the
			// result.
			if (onboardingList.length() != 5)
				continue;

			listData.add(onboardingList.getString(0));
			listData.add(onboardingList.getString(1));
			listData.add(onboardingList.getString(2));
			listData.add(onboardingList.getString(3));

			builtInLists.add(listData);
		}

		return builtInLists;
	}

	//Get all TypedArrays with a certain prefix
	private static List<TypedArray> getMultiTypedArray(Context context, String partialName){
		List<TypedArray> array = new ArrayList<TypedArray>();
		try
		{
			int i = 0;
			Field id;
			// The loop ends only when getField throws for the first missing index, which the catch
			// swallows. With lists_0 to lists_5 present, six arrays come back. A gap such as a
			// missing lists_3 hides every later index.
			do{
				id = R.array.class.getField(partialName+"_"+i);
				array.add(context.getResources().obtainTypedArray(id.getInt(null)));
				i++;
			}while(id!=null);
		}
		catch (Throwable e){
			// The first missing index ends the lookup.
		}
		return array;
	}


	public static String getListNameFromCode(String list, Context context)
	{
			// The code is itself a string resource name, so resolving it gives the localized
			// display name.
			int res = context.getResources().getIdentifier(list, "string", context.getPackageName());
			return context.getString(res);
	}

	public static String getCodeFromListName(String list, Context context)
	{
		for(TypedArray onboardingList : getMultiTypedArray(context, "lists")){
			// Each code is resolved to its localized text and compared with the given name. If
			// nothing matches the result is null, which the getOnboarding methods then never
			// equal, so they return "".
			int res = context.getResources().getIdentifier(onboardingList.getString(0), "string", context.getPackageName());
			if(context.getString(res).equals(list))
				return onboardingList.getString(0);
		}
		return null;
	}
	public static void setDefaultSubject(Context context, Long listId){
		// Uses the same key scheme as the onboarding flags, but in a separate file.
		SharedPreferences builtIn = context.getSharedPreferences("default_subjects", Context.MODE_PRIVATE);
		SharedPreferences.Editor be = builtIn.edit();

		be.putString(Long.toString(listId), "").apply();
	}
	public static void removeDefaultSubject(Context context, Long listId){
		SharedPreferences builtIn = context.getSharedPreferences("default_subjects", Context.MODE_PRIVATE);
		SharedPreferences.Editor be = builtIn.edit();

		be.remove(Long.toString(listId)).apply();
	}
	public static boolean isListDefault(Context context, Long listId){
		SharedPreferences builtIn = context.getSharedPreferences("default_subjects", Context.MODE_PRIVATE);
		// listId+"" produces the same key text as Long.toString, so this finds the entries written
		// above.
		return  builtIn.contains(listId+"");
	}

}
