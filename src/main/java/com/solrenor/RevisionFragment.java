/*
 * Shows a player's index values and a list of their score records stored in Realm, with a spinner
 * that switches which records fill the list. onViewCreated opens a Realm instance, reads the first
 * Configuration and the Jugador whose id arrives in the arguments, fills the header views, then
 * calls getLista before getSpinner so the shared revisionItems, adapter and lista exist before any
 * selection refills them. Each list method turns Diferential rows into RevisionItem objects, and
 * tapping a row opens its card URL through goToPlyCard when the row has a card id. The Realm
 * instance stays open until onDestroyView closes it.
 */
package com.solrenor;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eyeem.recyclerviewtools.adapter.WrapAdapter;
import com.solrenor.Adapters.RevisionAdapter;
import com.solrenor.Models.Configuration;
import com.solrenor.Models.Diferential;
import com.solrenor.Models.Jugador;
import com.solrenor.Models.RevisionItem;
import com.solrenor.utils.Utilities;

import fr.ganfra.materialspinner.MaterialSpinner;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class RevisionFragment extends Fragment {
    private static final String TAG = RevisionFragment.class.getSimpleName();

    /**
     * Marks a RevisionItem whose Diferential had no card id; every click handler compares against
     * it and logs instead of opening a card.
     */
    private static final long INVALID_ID_CARD = -1L;

    Activity activity;
    /**
     * Player id read from the fragment arguments under the key "id"; every Diferential query
     * filters its player field by it. It stays null when no arguments were given.
     */
    String id;
    RecyclerView lista;
    TextView tvIndex, tvFecha, tvIndext, tvIndexLow, tvFechaLow, tvIndextLow;
    MaterialSpinner spinner;
    Configuration configuration;

    RevisionAdapter adapter;
    WrapAdapter wrapAdapter;
    LinearLayoutManager linearLayoutManager;
    Realm realm;
    /**
     * Spinner labels; their order must match the positions handled in the selection listener of
     * getSpinner.
     */
    String[] ITEMS;
    /**
     * Backing list handed to the adapter in getLista; the other list methods clear and refill this
     * same instance and then call notifyDataSetChanged, so it must never be replaced by a new list
     * after getLista runs.
     */
    ArrayList<RevisionItem> revisionItems;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.revision, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Opened here and closed in onDestroyView; all Diferential results read later come from
        // this instance.
        realm = Realm.getDefaultInstance();
        // First stored Configuration, used by goToPlyCard for the federation parameter.
        configuration = realm.where(Configuration.class).findFirst();

        activity = getActivity();
        ITEMS = new String[]{
                getString(R.string.revision_actual),
                getString(R.string.ultimos),
                getString(R.string.torneos),
                getString(R.string.practica),
                getString(R.string.combinados)};
        lista = view.findViewById(R.id.revision_lista);
        tvFecha = view.findViewById(R.id.revision_fecha);
        tvIndex = view.findViewById(R.id.revision_index);
        tvIndext = view.findViewById(R.id.revision_index_titulo);
        tvFechaLow = view.findViewById(R.id.revision_fecha_low);
        tvIndexLow = view.findViewById(R.id.revision_index_low);
        tvIndextLow = view.findViewById(R.id.revision_index_low_titulo);
        spinner = view.findViewById(R.id.revision_spinner);

        Bundle bundle = getArguments();
        if (bundle != null) {
            id = bundle.getString("id");
        }

        // Looks up the player by the argument id; the header lines below read its fields directly.
        Jugador jugador = realm.where(Jugador.class).equalTo("id", id).findFirst();

        tvIndex.setText(jugador.getIndex());
        tvIndexLow.setText(jugador.getIndexLow());

        Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/century.ttf");
        tvIndex.setTypeface(tf);
        tvIndexLow.setTypeface(tf);
        tvIndext.setTypeface(tf);
        tvIndextLow.setTypeface(tf);
        tvFecha.setTypeface(tf);
        tvFechaLow.setTypeface(tf);

        // Date lines start hidden and are shown, with the value of getVence, only when the player
        // has a non-empty penalty; in that case both indexes get a "(p)" suffix, so an index of
        // "12.4" is shown as "12.4(p)".
        tvFecha.setVisibility(View.GONE);
        tvFechaLow.setVisibility(View.GONE);
        if(jugador.getPenalty() != null && !jugador.getPenalty().equals("")) {
            tvIndex.setText(jugador.getIndex() + "(p)");
            tvIndexLow.setText(jugador.getIndexLow() + "(p)");
            tvFecha.setText(jugador.getVence());
            tvFechaLow.setText(jugador.getVence());
            tvFecha.setVisibility(View.VISIBLE);
            tvFechaLow.setVisibility(View.VISIBLE);
        }

        // getLista must run first: setting the spinner adapter can fire onItemSelected for
        // position 0, and every handler clears revisionItems and notifies the adapter that
        // getLista creates.
        getLista();
        getSpinner();
    }

    /**
     * Fills the spinner with ITEMS, using the century font for both the closed view and the
     * drop-down rows, and maps each selected position to one list method: 0 getActual, 1
     * getListaMeses, 2 getListaTorneos, 3 getListaPractica, 4 getListaCombinados.
     */
    void getSpinner(){
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, ITEMS) {

            public View getView(int position, View convertView, ViewGroup parent) {
                // The cast to TextView holds because simple_spinner_item and
                // simple_spinner_dropdown_item have a TextView as their root view.
                View view = super.getView(position, convertView, parent);

                Typeface externalFont = Typeface.createFromAsset(activity.getAssets(), "fonts/century.ttf");
                ((TextView) view).setTypeface(externalFont);

                return view;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {

                View view = super.getDropDownView(position, convertView, parent);
                Typeface externalFont = Typeface.createFromAsset(activity.getAssets(), "fonts/century.ttf");
                ((TextView) view).setTypeface(externalFont);

                return view;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A position outside 0 to 4 matches no case and leaves the list as it is.
                switch (position){
                    case 0:
                        getActual();
                        break;
                    case 1:
                        getListaMeses();
                        break;
                    case 2:
                        getListaTorneos();
                        break;
                    case 3:
                        getListaPractica();
                        break;
                    case 4:
                        getListaCombinados();
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the instance opened in onViewCreated; results obtained from it cannot be read
        // after this.
        realm.close();
    }

    /**
     * Builds the first list from the player's records sorted by date descending and creates the
     * adapter, layout manager and wrapper; the later list methods reuse this adapter but set a new
     * wrapper each time.
     */
    void getLista(){
        revisionItems= new ArrayList<>();
        RealmResults<Diferential> diferentials = realm.where(Diferential.class).equalTo("player", id).sort("date", Sort.DESCENDING).findAll();
        // Caps the count at 20: with 7 stored records size becomes 7, with 35 it stays 20, so
        // get(i) never reads past the results.
        int size = 20;
        if(diferentials.size() < 20){
            size = diferentials.size();
        }
        for(int i = 0; i < size; i++){

            // Only the 20 most recent records are shown, newest first.
            LocalDate dt= new LocalDate(diferentials.get(i).getDate());
            // Only month and two-digit year are kept here and in getActual; the other list methods
            // use full dd/MM/yyyy dates.
            DateTimeFormatter fmt = DateTimeFormat.forPattern("MM/yy");
            // The score goes through Math.round, so 84.5 becomes 85 and 84.4 becomes 84, before
            // turning into text; the differential and score type are turned into text unchanged,
            // and slope and rating are joined as slope/rating.
            RevisionItem item = new RevisionItem(
                    diferentials.get(i).getId(),
                    dt.toString(fmt),
                    Math.round(diferentials.get(i).getScore()) + "",
                    diferentials.get(i).getDif() + "",
                    diferentials.get(i).getTiposcore() + "",
                    diferentials.get(i).getSlope() + "/" + diferentials.get(i).getRating(),
                    diferentials.get(i).getIs_used(),
                    diferentials.get(i).getClub());
            // A null card id is stored as INVALID_ID_CARD so the click handler can tell that the
            // row has no card to open.
            if (diferentials.get(i).getIdCard() != null)
                item.setIdCard(diferentials.get(i).getIdCard());
            else
                item.setIdCard(INVALID_ID_CARD);
            revisionItems.add(item);
        }

        adapter = new RevisionAdapter(activity, revisionItems);
        linearLayoutManager = new LinearLayoutManager(activity);
        lista.setLayoutManager(linearLayoutManager);
        // The item click listener is registered on the WrapAdapter around RevisionAdapter; the
        // position i it receives indexes revisionItems directly.
        wrapAdapter = new WrapAdapter(adapter);
        lista.setAdapter(wrapAdapter);

        wrapAdapter.setOnItemClickListener(lista, (parent, view, i, l, viewHolder) -> {
            if (revisionItems.get(i).getIdCard() != INVALID_ID_CARD)
                goToPlyCard(revisionItems.get(i).getIdCard());
            else
                Log.d(TAG, "getLista: INVALID ID CARD");
        });
    }

    /**
     * Handles spinner position 0 and gives the same rows as getLista: the 20 most recent records
     * with MM/yy dates, written into the existing revisionItems so the adapter made in getLista
     * sees them.
     */
    void getActual(){
        revisionItems.clear();
        RealmResults<Diferential> diferentials = realm.where(Diferential.class).equalTo("player", id).sort("date", Sort.DESCENDING).findAll();
        int size = 20;
        if(diferentials.size() < 20){
            size = diferentials.size();
        }
        for(int i = 0; i < size; i++){

            LocalDate dt= new LocalDate(diferentials.get(i).getDate());
            DateTimeFormatter fmt = DateTimeFormat.forPattern("MM/yy");
            RevisionItem item = new RevisionItem(diferentials.get(i).getId(),dt.toString(fmt), Math.round(diferentials.get(i).getScore()) + "", diferentials.get(i).getDif() + "", diferentials.get(i).getTiposcore() + "", diferentials.get(i).getSlope() + "/" + diferentials.get(i).getRating(), diferentials.get(i).getIs_used(), diferentials.get(i).getClub());
            if (diferentials.get(i).getIdCard() != null)
                item.setIdCard(diferentials.get(i).getIdCard());
            else
                item.setIdCard(INVALID_ID_CARD);
            revisionItems.add(item);
        }
        // The shared adapter is told the list was refilled, then a new WrapAdapter is set on lista
        // and the click listener registered again on it, because the listener belongs to the
        // wrapper rather than to RevisionAdapter.
        adapter.notifyDataSetChanged();
        wrapAdapter = new WrapAdapter(adapter);
        lista.setAdapter(wrapAdapter);

        wrapAdapter.setOnItemClickListener(lista, (parent, view, i, l, viewHolder) -> {
            if (revisionItems.get(i).getIdCard() != INVALID_ID_CARD)
                goToPlyCard(revisionItems.get(i).getIdCard());
            else
                Log.d(TAG, "getLista: INVALID ID CARD");
        });
    }

    /**
     * Builds the card URL from the configured federation and the card id. With Locale.US, %d is
     * written in ASCII digits whatever the device's locale.
     */
    private void goToPlyCard(long idCard) {
        String federation = configuration.getHcp_asoc_dir();
        String url = String.format(Locale.US, "https://scores.example/plycard.php?fed=%s&idr=%d&fd=json", federation, idCard);
        Utilities.openFullScreenURL(url, getContext());
    }

    /**
     * Shows each record of the player dated between one year before today and today, with
     * dd/MM/yyyy dates and no cap of 20.
     */
    void getListaMeses(){
        LocalDate endDate = LocalDate.now();
        LocalDate startDate = endDate.minusYears(1);
        revisionItems.clear();
        // Unlike the other queries there is no sort step here, so rows appear in the order Realm
        // returns them.
        RealmResults<Diferential> diferentials = realm.where(Diferential.class)
                .equalTo("player", id)
                .between("date", startDate.toDate(), endDate.toDate())
                .findAll();
        for(int i = 0; i < diferentials.size(); i++){
            LocalDate dt= new LocalDate(diferentials.get(i).getDate());
            DateTimeFormatter fmt = DateTimeFormat.forPattern("dd/MM/yyyy");
            RevisionItem item = new RevisionItem(diferentials.get(i).getId(),dt.toString(fmt), Math.round(diferentials.get(i).getScore()) + "", diferentials.get(i).getDif() + "", diferentials.get(i).getTiposcore() + "", diferentials.get(i).getSlope() + "/" + diferentials.get(i).getRating(), diferentials.get(i).getIs_used(), diferentials.get(i).getClub());
            if (diferentials.get(i).getIdCard() != null)
                item.setIdCard(diferentials.get(i).getIdCard());
            else
                item.setIdCard(INVALID_ID_CARD);
            revisionItems.add(item);
        }
        adapter.notifyDataSetChanged();
        wrapAdapter = new WrapAdapter(adapter);
        lista.setAdapter(wrapAdapter);

        wrapAdapter.setOnItemClickListener(lista, (parent, view, i, l, viewHolder) -> {
            if (revisionItems.get(i).getIdCard() != INVALID_ID_CARD)
                goToPlyCard(revisionItems.get(i).getIdCard());
            else
                Log.d(TAG, "getLista: INVALID ID CARD");
        });
    }

    /**
     * Shows all of the player's records whose tiposcore is "T", newest first, with dd/MM/yyyy
     * dates and no cap of 20.
     */
    void getListaTorneos(){
        revisionItems.clear();
        RealmResults<Diferential> diferentials = realm.where(Diferential.class).equalTo("player", id).equalTo("tiposcore", "T").sort("date", Sort.DESCENDING).findAll();

        for(int i = 0; i < diferentials.size(); i++){
            LocalDate dt= new LocalDate(diferentials.get(i).getDate());
            DateTimeFormatter fmt = DateTimeFormat.forPattern("dd/MM/yyyy");
            RevisionItem item = new RevisionItem(diferentials.get(i).getId(),dt.toString(fmt), Math.round(diferentials.get(i).getScore()) + "", diferentials.get(i).getDif() + "", diferentials.get(i).getTiposcore() + "", diferentials.get(i).getSlope() + "/" + diferentials.get(i).getRating(), diferentials.get(i).getIs_used(), diferentials.get(i).getClub());
            if (diferentials.get(i).getIdCard() != null)
                item.setIdCard(diferentials.get(i).getIdCard());
            else
                item.setIdCard(INVALID_ID_CARD);
            revisionItems.add(item);
        }
        adapter.notifyDataSetChanged();
        wrapAdapter = new WrapAdapter(adapter);
        lista.setAdapter(wrapAdapter);

        wrapAdapter.setOnItemClickListener(lista, (parent, view, i, l, viewHolder) -> {
            if (revisionItems.get(i).getIdCard() != INVALID_ID_CARD)
                goToPlyCard(revisionItems.get(i).getIdCard());
            else
                Log.d(TAG, "getLista: INVALID ID CARD");
        });
    }

    /**
     * Shows the player's records whose tiposcore is "A" or "H", newest first, with dd/MM/yyyy
     * dates and no cap.
     */
    void getListaPractica(){
        revisionItems.clear();
        // The player condition is written on both sides of or(), once with each tiposcore value.
        RealmResults<Diferential> diferentials = realm.where(Diferential.class).equalTo("player", id).equalTo("tiposcore", "A").or().equalTo("player", id).equalTo("tiposcore", "H").sort("date", Sort.DESCENDING).findAll();

        for(int i = 0; i < diferentials.size(); i++){
            LocalDate dt= new LocalDate(diferentials.get(i).getDate());
            DateTimeFormatter fmt = DateTimeFormat.forPattern("dd/MM/yyyy");
            RevisionItem item = new RevisionItem(diferentials.get(i).getId(),dt.toString(fmt), Math.round(diferentials.get(i).getScore()) + "", diferentials.get(i).getDif() + "", diferentials.get(i).getTiposcore() + "", diferentials.get(i).getSlope() + "/" + diferentials.get(i).getRating(), diferentials.get(i).getIs_used(), diferentials.get(i).getClub());
            if (diferentials.get(i).getIdCard() != null)
                item.setIdCard(diferentials.get(i).getIdCard());
            else
                item.setIdCard(INVALID_ID_CARD);
            revisionItems.add(item);
        }
        adapter.notifyDataSetChanged();
        wrapAdapter = new WrapAdapter(adapter);
        lista.setAdapter(wrapAdapter);

        wrapAdapter.setOnItemClickListener(lista, (parent, view, i, l, viewHolder) -> {
            if (revisionItems.get(i).getIdCard() != INVALID_ID_CARD)
                goToPlyCard(revisionItems.get(i).getIdCard());
            else
                Log.d(TAG, "getLista: INVALID ID CARD");
        });
    }

    /**
     * Shows the player's records whose tiposcore is "C", newest first, with dd/MM/yyyy dates and
     * no cap.
     */
    void getListaCombinados(){
        revisionItems.clear();
        RealmResults<Diferential> diferentials = realm.where(Diferential.class).equalTo("player", id).equalTo("tiposcore", "C").sort("date", Sort.DESCENDING).findAll();

        for(int i = 0; i < diferentials.size(); i++){
            LocalDate dt= new LocalDate(diferentials.get(i).getDate());
            DateTimeFormatter fmt = DateTimeFormat.forPattern("dd/MM/yyyy");

            RevisionItem item = new RevisionItem(diferentials.get(i).getId(),dt.toString(fmt), Math.round(diferentials.get(i).getScore()) + "", diferentials.get(i).getDif() + "", diferentials.get(i).getTiposcore() + "", diferentials.get(i).getSlope() + "/" + diferentials.get(i).getRating(), diferentials.get(i).getIs_used(), diferentials.get(i).getClub());
            if (diferentials.get(i).getIdCard() != null)
                item.setIdCard(diferentials.get(i).getIdCard());
            else
                item.setIdCard(INVALID_ID_CARD);
            revisionItems.add(item);
        }
        adapter.notifyDataSetChanged();
        wrapAdapter = new WrapAdapter(adapter);
        lista.setAdapter(wrapAdapter);

        wrapAdapter.setOnItemClickListener(lista, (parent, view, i, l, viewHolder) -> {
            if (revisionItems.get(i).getIdCard() != INVALID_ID_CARD)
                goToPlyCard(revisionItems.get(i).getIdCard());
            else
                Log.d(TAG, "getLista: INVALID ID CARD");
        });
    }
}
