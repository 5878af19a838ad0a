package com.evsaria.mspm.adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evsaria.mspm.R;
import com.evsaria.mspm.model.HeaderItem;
import com.evsaria.mspm.utils.AppUtils;

import java.util.List;

public class NDES_FirstHeaderAdapter extends RecyclerView.Adapter<NDES_FirstHeaderAdapter.FirstHeaderViewHolder> {
  private final Activity activity;         // Contexto de la actividad
  private final List<HeaderItem> items;    // Lista de elementos HeaderItem a mostrar
  private final String mode;               // Modo de uso del adaptador (p. ej. "first")
  private AppUtils helper;                 // Utilidades para manejo de mensajes y funciones comunes

  /**
   * This is static and, unlike in NDES_BottomHeaderAdapter, the constructor does not reset it. A
   * selection set earlier still applies to adapters built later.
   */
  private static int selectedPosition = -1; // Posición seleccionada por defecto (ninguna)

  // Constructor del adaptador
  public NDES_FirstHeaderAdapter(Activity activity, List<HeaderItem> items, String mode) {
    this.activity = activity;
    this.items = items;
    this.mode = mode;
    this.helper = new AppUtils(activity);
  }

  // Método para establecer manualmente cuál posición está seleccionada
  public static void setSelectedPosition(int selectedPosition) {
    NDES_FirstHeaderAdapter.selectedPosition = selectedPosition;
  }

  @Override
  public FirstHeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // If inflation throws, the exception is dropped and view stays null. RecyclerView.ViewHolder
    // rejects a null itemView with IllegalArgumentException.
    View view = null;
    try {
      // Ambos casos inflan el mismo layout
      if (mode.equalsIgnoreCase("first")) {
        view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.ndes_item_first_header, parent, false);
      } else {
        view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.ndes_item_first_header, parent, false);
      }
    } catch (Exception e) {
      // Captura de cualquier error (no se maneja nada aquí)
    }

    return new FirstHeaderViewHolder(view);
  }

  @Override
  public void onBindViewHolder(FirstHeaderViewHolder holder, int position) {
    try {
      HeaderItem item = items.get(position); // Obtiene el ítem en la posición actual
      holder.titleView.setText(item.getTitle()); // Título
      // decodeResource decodes the full bitmap on the UI thread at every bind, and
      // OutOfMemoryError is caught below for that reason. It returns null for resources it cannot
      // decode as a bitmap.
      holder.iconView.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), item.getIconRes())); // Imagen del ícono

      // Si esta posición es la seleccionada, se resalta
      if (selectedPosition == position) {
        holder.iconView.setColorFilter(ContextCompat.getColor(activity, R.color.textLightIndigo));
        holder.titleView.setTextColor(ContextCompat.getColor(activity, R.color.textLightIndigo));
      } else {
        holder.iconView.setColorFilter(ContextCompat.getColor(activity, R.color.maincolor));
        holder.titleView.setTextColor(ContextCompat.getColor(activity, R.color.maincolor));
      }

    } catch (Exception | OutOfMemoryError e) {
      // A failure skips the remaining steps, so a recycled holder can keep the previous row's
      // title, icon or colors. The message appears once per failed bind.
      helper.showToast(activity.getString(R.string.something_went_wrong)); // Muestra mensaje de error
    }
  }

  @Override
  public int getItemCount() {
    return items.size(); // Devuelve la cantidad de elementos
  }

  // Clase interna ViewHolder para cada ítem del RecyclerView
  class FirstHeaderViewHolder extends RecyclerView.ViewHolder {
    LinearLayout itemLayout;  // Layout del ítem
    TextView titleView;       // TextView donde se muestra el título
    ImageView iconView;       // ImageView donde se muestra el icono

    FirstHeaderViewHolder(View itemView) {
      super(itemView);
      // Enlaza las vistas con sus identificadores del XML
      titleView = itemView.findViewById(R.id.tv_item);
      iconView = itemView.findViewById(R.id.iv_item);
      itemLayout = itemView.findViewById(R.id.ll_item);
    }
  }
}
