package com.evsaria.mspm.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evsaria.mspm.R;
import com.evsaria.mspm.model.HeaderItem;

import java.util.List;

public class NDES_BottomHeaderAdapter extends RecyclerView.Adapter<NDES_BottomHeaderAdapter.BottomHeaderViewHolder> {
  private final Activity activity; // Actividad que contiene este adaptador
  private final List<HeaderItem> items; // Lista de objetos HeaderItem con título e icono

  /**
   * This field is static, so one value is shared by every instance. Building any new adapter
   * clears the highlight for all of them. -1 matches no position.
   */
  private static int selectedPosition = -1; // Posición actualmente seleccionada en la vista inferior

  // Constructor del adaptador
  public NDES_BottomHeaderAdapter(Activity activity, List<HeaderItem> items) {
    this.activity = activity;
    this.items = items;
    selectedPosition = -1; // Por defecto, no hay ninguna selección
  }

  // Establecer manualmente la posición seleccionada
  public static void setSelectedPosition(int position) {
    // This only stores the value. Rows already on screen keep their colors until they are rebound,
    // for example by notifyDataSetChanged.
    selectedPosition = position;
  }

  // Crear un nuevo ViewHolder y cargar el layout del ítem
  @Override
  public BottomHeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new BottomHeaderViewHolder(LayoutInflater.from(parent.getContext())
      .inflate(R.layout.ndes_item_first_header, parent, false));
  }

  // Configurar el contenido y apariencia del ítem según su posición
  @Override
  public void onBindViewHolder(BottomHeaderViewHolder holder, int position) {
    // Title, icon and both colors are set on every bind, so a recycled holder keeps nothing from
    // the row it showed before.
    HeaderItem item = items.get(position);

    holder.titleView.setText(item.getTitle()); // Establecer título

    // Cargar el icono usando Glide
    Glide.with(activity)
      .load(item.getIconRes())
      .into(holder.iconView);

    // Cambiar color de icono y texto dependiendo si este ítem está seleccionado o no
    if (selectedPosition == position) {
      // Ítem seleccionado → color índigo claro
      holder.iconView.setColorFilter(ContextCompat.getColor(activity, R.color.textLightIndigo));
      holder.titleView.setTextColor(ContextCompat.getColor(activity, R.color.textLightIndigo));
    } else {
      // Ítem no seleccionado → color por defecto
      holder.iconView.setColorFilter(ContextCompat.getColor(activity, R.color.maincolor));
      holder.titleView.setTextColor(ContextCompat.getColor(activity, R.color.maincolor));
    }
  }

  // Retorna la cantidad de ítems en la lista
  @Override
  public int getItemCount() {
    return items.size();
  }

  // ViewHolder personalizado que contiene referencias a los elementos de la vista
  class BottomHeaderViewHolder extends RecyclerView.ViewHolder {
    LinearLayout itemLayout; // Contenedor general del ítem
    TextView titleView;      // TextView para mostrar el título
    ImageView iconView;      // ImageView para mostrar el ícono

    // Constructor del ViewHolder: enlaza los componentes del layout con las variables
    BottomHeaderViewHolder(View itemView) {
      super(itemView);
      titleView = itemView.findViewById(R.id.tv_item);
      iconView = itemView.findViewById(R.id.iv_item);
      itemLayout = itemView.findViewById(R.id.ll_item);
    }
  }
}
