package com.evsaria.mspm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evsaria.mspm.R;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.utils.ThumbnailItem;

import java.util.List;

/**
 * Adaptador para mostrar una lista de filtros (miniaturas) en un RecyclerView.
 * Los filtros provienen de la biblioteca Zomato PhotoFilters.
 */
public class NDES_FilterAdapter extends RecyclerView.Adapter<NDES_FilterAdapter.FilterViewHolder> {
  
  private Context context; // Contexto de la aplicación
  private List<ThumbnailItem> thumbnails; // Lista de miniaturas de filtros
  private OnFilterSelectedListener listener; // Interfaz de callback para filtro seleccionado
  
  /**
   * This is per instance, unlike the static selection in the header adapters. 0 highlights the
   * first thumbnail before any tap.
   */
  private int selectedPosition = 0; // Inicialmente, se selecciona el primer filtro
  
  // Constructor del adaptador que recibe contexto, lista de miniaturas y listener
  public NDES_FilterAdapter(Context context, List<ThumbnailItem> thumbnails, OnFilterSelectedListener listener) {
    this.context = context;
    this.thumbnails = thumbnails;
    this.listener = listener;
  }
  
  @Override
  public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Infla el layout para cada ítem de la lista
    return new FilterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ndes_thumbnail_list_item, parent, false));
  }
  
  @Override
  public void onBindViewHolder(FilterViewHolder holder, final int position) {
    // thumbnailItem and position are captured at bind time. A click uses these values, not the
    // holder's current position.
    final ThumbnailItem thumbnailItem = thumbnails.get(position);
    
    // Asigna la imagen de miniatura al ImageView
    holder.thumbnail.setImageBitmap(thumbnailItem.image);
    
    // Establece el listener de clic sobre la miniatura
    holder.thumbnail.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Llama al callback con el filtro seleccionado
        listener.onFilterSelected(thumbnailItem.filter);
        // The listener runs before the selection changes. notifyDataSetChanged then rebinds every
        // visible row, which recolors both the old and the new selection and re-registers click
        // handlers with fresh positions.
        selectedPosition = position; // Marca la posición como seleccionada
        notifyDataSetChanged(); // Refresca la vista para reflejar el cambio
      }
    });
    
    // Actualiza el nombre del filtro
    holder.filterName.setText(thumbnailItem.filterName);
    
    // Cambia el color del texto según si está seleccionado o no
    if (selectedPosition == position) {
      // El filtro está seleccionado, se resalta en color índigo
      holder.filterName.setTextColor(ContextCompat.getColor(context, R.color.textLightIndigo));
    } else {
      // No está seleccionado, se muestra en blanco
      holder.filterName.setTextColor(ContextCompat.getColor(context, R.color.white));
    }
  }
  
  @Override
  public int getItemCount() {
    return thumbnails.size();
  }
  
  // Interfaz pública para capturar el evento de selección de un filtro
  public interface OnFilterSelectedListener {
    /**
     * This is called on every tap, even on the thumbnail that is already selected. The
     * constructor's listener is called without a null check, so it must not be null.
     */
    void onFilterSelected(Filter filter);
  }
  
  /**
   * ViewHolder personalizado para cada ítem del RecyclerView.
   * Contiene la miniatura y el nombre del filtro.
   */
  public class FilterViewHolder extends RecyclerView.ViewHolder {
    ImageView thumbnail;        // Miniatura del filtro
    TextView filterName;        // Nombre del filtro
    
    public FilterViewHolder(View itemView) {
      super(itemView);
      // Referencia a los elementos de la interfaz desde el layout XML
      thumbnail = itemView.findViewById(R.id.thumbnail);
      filterName = itemView.findViewById(R.id.filter_name);
    }
  }
}
