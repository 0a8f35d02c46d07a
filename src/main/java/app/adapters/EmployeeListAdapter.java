/*
 * Shows a searchable list of employee rows held as JSON objects. setData installs one array as
 * both the full list and the shown list. getView turns each shown row into a newly inflated view:
 * it picks a layout from the row's KeinKunde, Typ and HasPlanday values, then fills in the texts,
 * the hours color and two color strips. The filter scans the full list for a text query and
 * returns either the matching rows or one placeholder row, and the adapter then swaps the shown
 * list and notifies the view. An empty query restores the full list.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.secure.AppUtils;
import selronor.randstad.com.selronor.R;

public class EmployeeListAdapter extends BaseAdapter implements Filterable {
    @Override
    public int getCount() {
        // The count follows visibleItems, so the list shows whatever the last setData call or
        // filter pass installed.
        return visibleItems.length();
    }

    @Override
    public Object getItem(int position) {
        // No row object or id is exposed here; each view from getView carries its position as its
        // tag instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    Context context;
    /**
     * Rows currently shown. After setData this is the same array as allItems; after filtering it
     * is the filter's result array.
     */
    JSONArray visibleItems = null;
    /**
     * The full, unfiltered rows that every filter pass searches.
     */
    JSONArray allItems = null;
    /**
     * The latest filter result, assigned together with visibleItems in publishResults.
     */
    JSONArray filtered = null;


    public EmployeeListAdapter(Context context) {
        this.context = context;
        // Empty arrays let getCount return 0 before setData is called.
        visibleItems = new JSONArray();
        allItems = new JSONArray();
        filtered = new JSONArray();
    }

    public void setData(JSONArray items)
    {
        // Both fields point at the caller's array, so filtering starts from this set. No notify
        // happens here, so the caller refreshes the list.
        this.allItems = items;
        this.visibleItems = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Fields not read before an exception keep these defaults. Typ starts at -2, the value
        // that selects the empty layout below.
        String Name = "";
        String PersonalNr = "";
        String BestellRef = "";
        String Stunden = "";
        String StundenColor = "";
        String VonBis = "";
        String SchichtName = "";
        String Farbe1 = "";
        String Farbe2 = "";
        int Typ = -2;
        int HasPlanday = 0;
        int HasSchicht = 0;


        JSONObject row = null;

        try
        {
            row = visibleItems.getJSONObject(position);
            // entries without a customer show the "nothing" row with a hint
            if(Boolean.valueOf(AppUtils.getJsonStringOrDefault(row, "KeinKunde", "false")))
            {
                View v = null;
                // The hint is appended on a new line to the layout's own text, and the method
                // returns before any other field is read.
                v =  LayoutInflater.from(this.context).inflate(R.layout.employee_list_layout_nothing, null);
                TextView txt = (TextView) v.findViewById(R.id.txt_content);
                txt.setText(txt.getText() + "\n" + context.getString(R.string.lbl_select_client_negative));
                v.setTag(position);
                return v;
            }

            // Typ is parsed first, so if it can't be turned into an int the NumberFormatException
            // is caught below. Typ then stays -2 and every other field keeps its empty default;
            // for example, a Typ of "abc" yields the nothing layout.
            Typ = Integer.valueOf(AppUtils.getJsonString(row, "Typ", ""));
            // The flags are compared with 0 and 1 below. A flag that isn't numeric stops the
            // remaining reads the same way.
            HasPlanday = Integer.valueOf(AppUtils.getJsonString(row, "HasPlanday", "0"));
            HasSchicht = Integer.valueOf(AppUtils.getJsonString(row, "HasSchicht", "0"));
            Name = AppUtils.getJsonString(row, "Name", "");
            PersonalNr = AppUtils.getJsonString(row, "PersonalNr", "");
            BestellRef = AppUtils.getJsonString(row, "BestellRef", "");
            Stunden = AppUtils.getJsonString(row, "Stunden", "");
            StundenColor = AppUtils.getJsonString(row, "StundenColor", "");
            VonBis = AppUtils.getJsonString(row, "VonBis", "");
            SchichtName = AppUtils.getJsonString(row, "SchichtName", "");
            Farbe1 = AppUtils.getJsonString(row, "Farbe1", "");
            Farbe2 = AppUtils.getJsonString(row, "Farbe2", "");

        }
        catch (JSONException | NumberFormatException e)
        {e.printStackTrace();}

        View v = null;
        LayoutInflater inf =  LayoutInflater.from(this.context);
        if (Typ != -2) {
            // Any HasPlanday other than 0 picks the second layout, which also holds the department
            // and group fields filled further down.
            v = inf.inflate(HasPlanday == 0 ? R.layout.employee_list_layout : R.layout.employee_list_layout_2,null);

            RelativeLayout stripL = (RelativeLayout) v.findViewById(R.id.strip_l);
            RelativeLayout stripR = (RelativeLayout) v.findViewById(R.id.strip_r);

            TextView item0 = (TextView) v.findViewById(R.id.txt_mitarbeiter_name);
            TextView item1 = (TextView) v.findViewById(R.id.txt_mitarbeiter_pnumber);
            TextView item2 = (TextView) v.findViewById(R.id.txt_mitarbeiter_bef);
            TextView item3 = (TextView) v.findViewById(R.id.txt_mitarbeiter_hour);
            TextView item4 = (TextView) v.findViewById(R.id.txt_mitarbeiter_zeitraum);
            TextView item5 = (TextView) v.findViewById(R.id.txt_mitarbeiter_schicht_name);

            // INVISIBLE keeps the space of the right strip and the shift name reserved even when
            // the row has no shift.
            stripR.setVisibility(HasSchicht == 0 ? View.INVISIBLE : View.VISIBLE);
            item5.setVisibility(HasSchicht == 0 ? View.INVISIBLE : View.VISIBLE);

            item0.setText(Name);
            item1.setText(PersonalNr);
            item2.setText(BestellRef);
            item3.setText(Stunden);
            item4.setText(VonBis);
            item5.setText(SchichtName);

            // StundenColor holds hex digits without a leading '#', which is added before parsing.
            // An empty value keeps the layout's text color.
            if(StundenColor.length()>0)
                item3.setTextColor(Color.parseColor("#" + StundenColor));

            // hours marked with "*" get the asterisk highlighted separately
            if(Stunden.contains("*"))
            {
                // Example: Stunden "8,0*" becomes "8,0" in StundenColor (green when none is given)
                // followed by a red "*". replace removes every asterisk, so "4*4*" shows as "44"
                // plus one red star. This spannable text replaces the plain text and color set
                // above.
                SpannableStringBuilder builder = new SpannableStringBuilder();
                SpannableString hoursText;
                hoursText = new SpannableString(Stunden.replace("*",""));
                if(StundenColor.length() > 0)
                    hoursText.setSpan(new ForegroundColorSpan(Color.parseColor("#" + StundenColor)), 0, hoursText.length(), 0);
                else
                    hoursText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.green)), 0, hoursText.length(), 0);
                builder.append(hoursText);

                SpannableString starText = new SpannableString("*");
                starText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.red)), 0, starText.length(), 0);
                builder.append(starText);
                item3.setText(builder, TextView.BufferType.SPANNABLE);
            }


            // Farbe1 and Farbe2 also get a '#' prefix, and "#000000" is passed to the color helper
            // as the fallback.
            stripL.setBackgroundColor(AppUtils.parseHexColorOr("#" + Farbe1, "#000000"));
            stripR.setBackgroundColor(AppUtils.parseHexColorOr("#" + Farbe2, "#000000"));


            // Only a value of exactly 1 fills these fields, using the row read in the try block
            // above.
            if(HasPlanday == 1)
            {
                TextView txt_departments = (TextView)v.findViewById(R.id.txt_departments);
                TextView txt_groups = (TextView)v.findViewById(R.id.txt_groups);

                String PlandayDepartments = AppUtils.getJsonString(row, "PlandayDepartments", "");
                String PlandayGroups = AppUtils.getJsonString(row, "PlandayGroups", "");

                txt_departments.setText(PlandayDepartments);
                txt_groups.setText(PlandayGroups);
            }
        }
        else
        {
            // Reached when Typ is still -2, which includes the filter's placeholder row and rows
            // whose Typ could not be parsed.
            v = inf.inflate(R.layout.employee_list_layout_nothing, null);
        }

        // Every returned view records its list position as its tag, including the nothing layouts.
        v.setTag(position);

        return v;
    }

    private EmployeeFilter filter;

    @Override
    public Filter getFilter()
    {
        // One filter is created on first use and reused for all later queries.
        if (filter == null)
            filter = new EmployeeFilter();
        return filter;
    }

    private class EmployeeFilter extends Filter
    {

        /**
         * Runs on the filter's worker thread, as Android's Filter does. It reads allItems and
         * builds a new array, leaving visibleItems untouched until publishResults.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            FilterResults results = new FilterResults();

            if (constraint != null && constraint.length() > 0)
            {
                JSONArray matches = new JSONArray();

                for (int i = 0; i < allItems.length(); i++)
                {
                    JSONObject row = null;
                    String Name = "";
                    String PersonalNr = "";
                    String BestellRef = "";
                    String Stunden = "";
                    String VonBis = "";
                    String SchichtName = "";

                    try
                    {
                        // A row that fails to load keeps empty strings, so it matches no non-empty
                        // query.
                        row = allItems.getJSONObject(i);
                        Name = AppUtils.getJsonString(row, "Name", "");
                        PersonalNr = AppUtils.getJsonString(row, "PersonalNr", "");
                        BestellRef = AppUtils.getJsonString(row, "BestellRef", "");
                        Stunden = AppUtils.getJsonString(row, "Stunden", "");
                        VonBis = AppUtils.getJsonString(row, "VonBis", "");
                        SchichtName = AppUtils.getJsonString(row, "SchichtName", "");
                    }
                    catch (JSONException e)
                    {e.printStackTrace();}


                    // "x" and "abwesend" are matched against the hours column only
                    if(constraint.toString().toLowerCase().equalsIgnoreCase("x") || constraint.toString().toLowerCase().equalsIgnoreCase("abwesend"))
                    {
                        // Example: the query "X" keeps a row whose Stunden is "x", but not a row
                        // where only the Name contains an x.
                        if (Stunden.toLowerCase().contains(constraint.toString().toLowerCase())) {
                            matches.put(row);
                        }
                    }
                    else
                    {
                        // Any other query keeps the row if any of the six text fields contains it,
                        // ignoring case. For example, "12" matches a PersonalNr of "4312" or hours
                        // of "12,5".
                        if (Name.toLowerCase().contains(constraint.toString().toLowerCase())
                                || PersonalNr.toLowerCase().contains(constraint.toString().toLowerCase())
                                || BestellRef.toLowerCase().contains(constraint.toString().toLowerCase())
                                || Stunden.toLowerCase().contains(constraint.toString().toLowerCase())
                                || VonBis.toLowerCase().contains(constraint.toString().toLowerCase())
                                || SchichtName.toLowerCase().contains(constraint.toString().toLowerCase())) {
                            matches.put(row);
                        }
                    }
                }

                if (matches.length() == 0){
                    // With no hits, the result holds one placeholder row whose Typ of -2 makes
                    // getView show the nothing layout instead of an empty list.
                    JSONObject emptyRow = new JSONObject();
                    try {emptyRow.put("Typ", -2); emptyRow.put("Name", EmployeeListAdapter.this.context.getString(R.string.employee_lst_empty)); matches.put(emptyRow);}
                    catch (JSONException e){e.printStackTrace();}
                }
                // finish the result
                results.count = matches.length();
                results.values = matches;
            }
            else
            {
                // A null or empty query hands back the full array itself.
                results.count = allItems.length();
                results.values = allItems;
            }
            return results;
        }

        /**
         * Runs on the UI thread. The result array becomes both visibleItems and filtered, and
         * notifyDataSetChanged makes the list call getCount and getView again.
         */
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence contraint, FilterResults results)
        {
            visibleItems = filtered = (JSONArray) results.values;
            notifyDataSetChanged();
        }

    }
}
