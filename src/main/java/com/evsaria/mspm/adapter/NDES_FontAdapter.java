package com.evsaria.mspm.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evsaria.mspm.R;

import java.util.List;

public class NDES_FontAdapter extends RecyclerView.Adapter<NDES_FontAdapter.FontViewHolder> {
  private final Context context;                 // Contexto actual
  private final List<Typeface> fonts;           // Lista de fuentes a mostrar
  /**
   * This may stay null, and taps are ignored until setOnFontSelectedListener is called. The field
   * is read at tap time, so a later call applies to existing holders too.
   */
  private OnFontSelectedListener listener;      // Listener para notificar la selección de fuente

  public NDES_FontAdapter(Context context, List<Typeface> fonts) {
    this.context = context;
    this.fonts = fonts;
  }

  public void setOnFontSelectedListener(OnFontSelectedListener listener) {
    this.listener = listener;  // Asigna el listener externo
  }

  /**
   * Interfaz para manejar la selección de fuente.
   */
  public interface OnFontSelectedListener {
    void onFontSelected(Typeface typeface);  // Callback con la fuente seleccionada
  }

  @Override
  public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Crea la vista para cada ítem de fuente
    return new FontViewHolder(LayoutInflater.from(parent.getContext())
      .inflate(R.layout.ndes_item_typeface_font, parent, false));
  }

  @Override
  public void onBindViewHolder(FontViewHolder holder, int position) {
    // Obtiene la fuente en la posición actual y la aplica al TextView
    Typeface typeface = fonts.get(position);
    // Every row shows the same sample text. Only the typeface tells the rows apart.
    holder.fontSample.setText(context.getResources().getString(R.string.abc));
    holder.fontSample.setTypeface(typeface);
  }

  @Override
  public int getItemCount() {
    return fonts.size();  // Número total de fuentes
  }

  class FontViewHolder extends RecyclerView.ViewHolder {
    TextView fontSample;  // TextView donde se muestra el ejemplo de la fuente

    public FontViewHolder(View itemView) {
      super(itemView);
      fontSample = itemView.findViewById(R.id.tv_font);

      // Listener de clic para detectar cuando se selecciona una fuente
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (listener != null) {
            // Obtiene la fuente según la posición tocada y la notifica al listener
            Typeface font = fonts.get(getAdapterPosition());
            listener.onFontSelected(font);
          }
        }
      });
    }
  }
}
