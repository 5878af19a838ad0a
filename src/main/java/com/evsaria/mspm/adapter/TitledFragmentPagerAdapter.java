package com.evsaria.mspm.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

// Adaptador utilizado para cargar las pestañas y sus fragmentos
public class TitledFragmentPagerAdapter extends FragmentPagerAdapter {
  /**
   * fragments and titles are parallel lists: index i of one belongs with index i of the other.
   * addFragment is the only writer and always adds to both together.
   */
  private final List<Fragment> fragments = new ArrayList<>();
  private final List<String> titles = new ArrayList<>();

  // Constructor que recibe el FragmentManager
  public TitledFragmentPagerAdapter(FragmentManager fm) {
    super(fm);
  }

  // Añade un fragmento y su título correspondiente
  public void addFragment(Fragment fragment, String title) {
    fragments.add(fragment);
    titles.add(title);
  }

  // Devuelve el número de fragmentos que tiene el adaptador
  @Override
  public int getCount() {
    return fragments.size();
  }

  // Devuelve el fragmento correspondiente a una posición
  @Override
  public Fragment getItem(int position) {
    // Positions outside 0 to getCount() - 1 throw IndexOutOfBoundsException, here and in
    // getPageTitle.
    return fragments.get(position);
  }

  // Devuelve el título correspondiente a la posición
  @Override
  public CharSequence getPageTitle(int position) {
    return titles.get(position);
  }
}
