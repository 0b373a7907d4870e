package androidx.cardview;

public final class R {
   private R() {
   }

   public static final class attr {
      public static int cardBackgroundColor = 2130968743;
      public static int cardCornerRadius = 2130968744;
      public static int cardElevation = 2130968745;
      public static int cardMaxElevation = 2130968747;
      public static int cardPreventCornerOverlap = 2130968748;
      public static int cardUseCompatPadding = 2130968749;
      public static int cardViewStyle = 2130968750;
      public static int contentPadding = 2130968910;
      public static int contentPaddingBottom = 2130968911;
      public static int contentPaddingLeft = 2130968913;
      public static int contentPaddingRight = 2130968914;
      public static int contentPaddingTop = 2130968916;

      private attr() {
      }
   }

   public static final class color {
      public static int cardview_dark_background = 2131099690;
      public static int cardview_light_background = 2131099691;
      public static int cardview_shadow_end_color = 2131099692;
      public static int cardview_shadow_start_color = 2131099693;

      private color() {
      }
   }

   public static final class dimen {
      public static int cardview_compat_inset_shadow = 2131165266;
      public static int cardview_default_elevation = 2131165267;
      public static int cardview_default_radius = 2131165268;

      private dimen() {
      }
   }

   public static final class style {
      public static int Base_CardView = 2131886096;
      public static int CardView = 2131886367;
      public static int CardView_Dark = 2131886368;
      public static int CardView_Light = 2131886369;

      private style() {
      }
   }

   public static final class styleable {
      public static int[] CardView;
      public static int CardView_android_minHeight;
      public static int CardView_android_minWidth;
      public static int CardView_cardBackgroundColor;
      public static int CardView_cardCornerRadius;
      public static int CardView_cardElevation;
      public static int CardView_cardMaxElevation;
      public static int CardView_cardPreventCornerOverlap;
      public static int CardView_cardUseCompatPadding;
      public static int CardView_contentPadding;
      public static int CardView_contentPaddingBottom;
      public static int CardView_contentPaddingLeft;
      public static int CardView_contentPaddingRight;
      public static int CardView_contentPaddingTop;

      static {
         CardView_android_minWidth = 0;
         CardView_android_minHeight = 1;
         CardView_cardBackgroundColor = 2;
         CardView_cardCornerRadius = 3;
         CardView_cardElevation = 4;
         CardView_cardMaxElevation = 5;
         CardView_cardPreventCornerOverlap = 6;
         CardView_cardUseCompatPadding = 7;
         CardView_contentPadding = 8;
         CardView_contentPaddingBottom = 9;
         CardView_contentPaddingLeft = 10;
         CardView_contentPaddingRight = 11;
         CardView_contentPaddingTop = 12;
         CardView = new int[]{16843071, 16843072, 2130968743, 2130968744, 2130968745, 2130968747, 2130968748, 2130968749, 2130968910, 2130968911, 2130968913, 2130968914, 2130968916};
      }

      private styleable() {
      }
   }
}
