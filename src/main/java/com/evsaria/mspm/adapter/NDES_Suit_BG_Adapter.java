package com.evsaria.mspm.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evsaria.mspm.R;
import com.evsaria.mspm.utils.AppUtils;

import java.util.List;

public class NDES_Suit_BG_Adapter extends RecyclerView.Adapter<NDES_Suit_BG_Adapter.SuitViewHolder> {
  private final Activity activity;             // Contexto de la activity que contiene el RecyclerView
  private final List<Integer> list;           // Lista de recursos (imágenes), puede ser trajes o fondos
  private final int anInt;                    // Tipo: 1 = trajes, otro valor = fondos (2 incluye la galería)
  AppUtils helper;                            // Utilidades helper (mensajes, validaciones)

  public NDES_Suit_BG_Adapter(Activity activity, List<Integer> list, int anInt) {
    this.activity = activity;
    this.list = list;
    this.anInt = anInt;
    this.helper = new AppUtils(activity);
  }

  /**
   * anInt 1 inflates the suit layout. Any other value, 2 included, inflates the background layout.
   */
  @Override
  public SuitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Infla el layout según el tipo de vista (traje vs fondo)
    View view = (anInt == 1)
      ? LayoutInflater.from(parent.getContext()).inflate(R.layout.ndes_item_suit, parent, false)
      : LayoutInflater.from(parent.getContext()).inflate(R.layout.ndes_item_background, parent, false);
    return new SuitViewHolder(view);
  }

  /**
   * Only anInt == 2 gets the gallery tile. Every other value, 1 included, takes the lock branch
   * below.
   */
  @Override
  public void onBindViewHolder(SuitViewHolder holder, int position) {
    // Lógica para manejar diferentes tipos de ítem en el RecyclerView
    if (anInt == 2) {
      // Caso: vista de galería
      if (position == 0) {
        // Primer ítem: opción de abrir galería del sistema
        holder.loader.setVisibility(View.GONE);
        // Position 0 shows the gallery icon in place of list.get(0), but that entry still counts
        // in getItemCount. The list therefore keeps a slot at index 0 for the tile. The loader is
        // hidden only in this branch.
        holder.ll_back.setBackgroundColor(Color.BLACK);
        Glide.with(activity)
          .load(R.drawable.ic_gallery).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.suit_small);
      } else {
        // Resto de ítems: imágenes reales
        holder.ll_back.setBackgroundColor(activity.getResources().getColor(R.color.maincolor));
        // Both images in the gallery case use DiskCacheStrategy.ALL. The lock branch keeps Glide's
        // default disk caching.
        Glide.with(activity)
          .load(list.get(position)).apply(new RequestOptions().error(R.drawable.tempno_image_available).diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.suit_small);
      }
    } else {
      // Caso: vista general de trajes u objetos
      //  Mostrar u ocultar el bloqueo según si el ítem está desbloqueado
      holder.locked_suit.setVisibility(helper.isUnlocked(position) ? View.GONE : View.VISIBLE);
      // The lock overlay is set both ways on every bind, so recycled holders never keep another
      // row's overlay. helper.isUnlocked receives only the position, not the resource at it.
      Glide.with(activity)
        .load(list.get(position)).apply(new RequestOptions().error(R.drawable.tempno_image_available)).into(holder.suit_small);
    }
  }

  @Override
  public int getItemCount() {
    return list.size();
  }

  class SuitViewHolder extends RecyclerView.ViewHolder {
    ImageView suit_small;         // Imagen principal mostrada en el ítem
    RelativeLayout ll_back;       // Contenedor con fondo que puede cambiar de color
    ProgressBar loader;           // Indicador de carga
    RelativeLayout locked_suit;   // Capa visual si el ítem está bloqueado

    SuitViewHolder(View itemView) {
      super(itemView);
      // Enlace de componentes desde el XML del ítem
      suit_small = itemView.findViewById(R.id.iv_suit_small);
      ll_back = itemView.findViewById(R.id.ll_back);
      loader = itemView.findViewById(R.id.pb_loader);
      locked_suit = itemView.findViewById(R.id.rl_locked_suit);
    }
  }
}
