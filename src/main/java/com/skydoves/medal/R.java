package com.skydoves.medal;

public final class R {
  private R() {
  }

  public static final class attr {
    public static final int degreeX = 2130968919;
    public static final int degreeZ = 2130968920;
    public static final int direction = 2130968928;
    public static final int loop = 2130969205;
    public static final int speed = 2130969503;
    public static final int turn = 2130969665;
    public static final int type = 2130969666;

    private attr() {
    }
  }

  public static final class id {
    public static final int children = 2131361961;
    public static final int left = 2131362228;
    public static final int parent = 2131362338;
    public static final int right = 2131362398;

    private id() {
    }
  }

  public static final class styleable {
    public static final int[] MedalLayout;
    public static final int MedalLayout_degreeX = 0;
    public static final int MedalLayout_degreeZ = 1;
    public static final int MedalLayout_direction = 2;
    public static final int MedalLayout_loop = 3;
    public static final int MedalLayout_speed = 4;
    public static final int MedalLayout_turn = 5;
    public static final int MedalLayout_type = 6;

    private styleable() {
    }

    static {
      MedalLayout = new int[]{2130968919, 2130968920, 2130968928, 2130969205, 2130969503, 2130969665, 2130969666};
    }
  }
}
