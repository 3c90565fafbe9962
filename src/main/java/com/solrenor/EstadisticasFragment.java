/*
 * Fills two text views once, when the view is created, from the local Realm store. The Jugador
 * with the given id supplies its Online summary. All Historic rows whose player is that id, newest
 * revision first, become the history lines. The Realm instance is opened and closed inside
 * onViewCreated, and every value is turned into a string before the close.
 */
package com.solrenor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solrenor.Models.Historic;
import com.solrenor.Models.Jugador;
import com.solrenor.Models.Online;

import io.realm.Realm;
import io.realm.Sort;

import org.joda.time.LocalDate;

/**
 * The player page's statistics tab: the stored summary of the player given as the "id" argument
 * and the history of their index.
 */
public class EstadisticasFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_estadisticas, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String id = getArguments() != null ? getArguments().getString("id") : null;
        Realm realm = Realm.getDefaultInstance();
        Jugador jugador = realm.where(Jugador.class).equalTo("id", id).findFirst();
        Online o = jugador != null ? jugador.getOnline() : null;

        TextView resumen = view.findViewById(R.id.estadisticas_resumen);
        if (o != null) {
            // Sixteen values, passed in the order the hcp_resumen format expects; changing either
            // side shifts every value after the change.
            resumen.setText(getString(R.string.hcp_resumen, fecha(o.getRevision()), o.getScoringAverage(),
                    o.getScoreToPar(), o.getAvgTx(), o.getAVG3(), o.getAVG4(), o.getAVG5(), o.getALB(), o.getEAG(),
                    o.getBIR(), o.getPAR(), o.getBOG(), o.getDBG(), o.getOTH(), o.getEsc_cant(), o.getEsc_total()));
        } else {
            resumen.setText(R.string.hcp_sin_datos);
        }

        StringBuilder historico = new StringBuilder();
        for (Historic h : realm.where(Historic.class).equalTo("player", id).sort("idrev", Sort.DESCENDING).findAll()) {
            // One line per revision: the date, four spaces, then the index; the final newline is
            // removed by trim below.
            historico.append(fecha(h.getIdrev())).append("    ").append(h.getIndex()).append('\n');
        }
        // Closed only after everything has been copied into strings, since Realm objects cannot be
        // read once their instance is closed.
        realm.close();
        ((TextView) view.findViewById(R.id.estadisticas_historico))
                .setText(historico.length() > 0 ? historico.toString().trim() : getString(R.string.hcp_sin_datos));
    }

    private static String fecha(java.util.Date date) {
        // A missing date shows as a dash; otherwise the date is written as two-digit day,
        // two-digit month and four-digit year, separated by slashes.
        return date == null ? "-" : new LocalDate(date).toString("dd/MM/yyyy");
    }
}
