package br.com.selrelor.widget;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transformer: the page moving left slides normally, while the page on the right fades and
 * shrinks in place.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    /**
     * Método para definir o tipo de transição entre as páginas de um viewpager
     * @param view View que está sendo exibida
     * @param position Posição da página em relação ao centro do viewpager
     */
    @Override
    public void transformPage(@NonNull View view, float position) {
        // Width drives the counter-translation that holds the right-hand page still while it
        // scales.
        int pageWidth = view.getWidth();

        if (position < -1f) {          // [-Infinity,-1)
            // Página está fora da tela a esquerda.
            view.setAlpha(0);
        } else if (position <= 0f) {    // [-1,0]
            // Usa a transição de deslize padrão para essa página
            view.setAlpha(1);
            // Translation and scale are reset because pages are reused and may keep values from
            // the (0,1] branch.
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);
        } else if (position <= 1f) {    // (0,1]
            // Esmaece a página diminuindo a opacidade.
            view.setAlpha(1 - position);

            // Contraposição do efeito de deslize padrão
            view.setTranslationX(pageWidth * -position);

            // Escala a página entre MIN_SCALE e 1: MIN_SCALE + (1 - MIN_SCALE) * (1 - abs(position))
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            // Scale runs from 1 at position 0 to MIN_SCALE at 1; e.g. position 0.5 gives 0.75 +
            // 0.25 * 0.5 = 0.875.
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else {                // (1,+Infinity]
            // Página está fora da tela a direita.
            view.setAlpha(0);
        }
    }
}
