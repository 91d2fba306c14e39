/*
 * Runs a modal menu that slides a hatched box in from the right, grows it vertically from its
 * centre line, lets the user pick an item, then shrinks the box and slides it out to the left. A
 * constructor fixes the fonts, colours, geometry and item texts. run calls layout and then calls
 * update once per frame until finished is set; update advances phase and hands the screen to
 * MainCanvas.renderTo when a full or partial repaint is needed. render draws the animated box
 * during phases 1 to 4, and paintMenu draws the background and items. onKeyDown changes the
 * selection or starts closing only in phase 5, and getSelected gives the chosen index after run
 * returns.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends Screen  {

                                private byte itemCount;            // число пунктов меню
        private            byte selected;              // выбранный пункт меню 
        /**
         * Set by onKeyDown to the index held before each key is handled, so a partial repaint can
         * redraw that item in normal colours.
         */
        public             byte previousSelected;              // предыдущий выбранный пункт меню 
    
        private        String[] items;             // пункты меню
        private           int[] focusColors;          // цвета для выбранного пункта меню
        private           int[] itemColors;           // цвета для пунктов меню


        private String fontKey, title;      // ключи шрифтов пунктов и заголовка
        private String text;                // текст заголовка
        private int firstIndex;           // номер первого пункта меню в файле локализации
        private boolean bordered;           // флаг, показывающий, обведено ли меню или нет
        
        private int originX, originY;               // координаты верхнего левого угла меню
        private int width, height;          // высотв и длинв меню
        private int lineHeight;             // высота строки
        private int textInset;              // расчет ширины буквы и отступа
        private int titleHeight;            // высота строки заголовка, если он есть
    
        /**
         * Phases run 1, 2, 5, then 3 once onKeyDown confirms, then 4; layout starts at 1 and
         * finished is set at the end of 4.
         */
        private int phase;                // стадия анимации (1 - влет, 2 - раскрытие, 3 - сворачивание, 4 - вылет влево, 5 - выбор пункта)
        private FrameTimer timer;            // таймер кадров
        /**
         * animX starts at the screen width so the box enters from the right; animWidth keeps the
         * menu width throughout.
         */
        private int animX, animY, animWidth;// координаты и размер для анимации меню. Размер расчитывается от ширины 
        private int animHeight;            // высота меню при анимации
        
        private int frameCounter;         // счетчик кадров

        private boolean finished;           // завершение анимации
        /**
         * Cleared at the end of every update, so a press is acted on for one frame only, and
         * presses during phases 1 to 4 have no effect.
         */
        private  boolean keyPressed = true;   // была нажата клавиша
        private ImageStrip background;
        /**
         * When true, paintMenu repaints only the previous and new selected items instead of the
         * whole menu.
         */
        private boolean redrawSelection =false;     // перерисовать только смену выбранного пункта

    /**
     * Конструктор.
     *
     * @param background класс отрисовки фона
     * @param originX начальная координата
     * @param originY начальная координата
     * @param title шрифт заголовка
     * @param fontKey шрифт
     * @param focusColors массив цветов для выбранного пункта
     * @param itemColors массив цветов для невыбранного пункта
     * @param bordered обведенно/необведенно
     * @param text текст заголовка
     * @param firstIndex номер первой строки в массиве локализации
     * @param itemCount размерность меню
     *
     */
        public MenuScreen(int originX, int originY, String title, String fontKey,
                              int[] focusColors, int[] itemColors, int firstIndex,
                              int itemCount, boolean bordered, String text, ImageStrip background) {
        this.background = background;
        this.fontKey = fontKey;
        this.title = title;

        TextUtil.setFont(this.fontKey);

        this.focusColors = focusColors;
        this.itemColors = itemColors;
        // The width of 'W' in the item font serves as the left indent of every item.
        textInset = TextUtil.charWidth('W');
       if(fontKey != "fontBig") lineHeight = TextUtil.getFontHeight();
       else lineHeight = TextUtil.getFontHeight()-3;


        this.originX = originX;
        this.originY = originY;
        // Leaves a margin of originX on both sides: a 240-pixel screen with originX 10 gives a
        // width of 220.
        width = MainCanvas.width - (this.originX * 2);
        this.firstIndex = firstIndex;
        this.text = text;
        this.itemCount = (byte) itemCount;
        items = new String[itemCount];

        for (int i = 0; i < this.itemCount; ++i) {
            // Item texts are the localisation strings firstIndex, firstIndex + 1 and onward, one
            // per item.
            items[i] = TextUtil.getString(this.firstIndex + i);
        }

        if (this.text != null) {
            // The title font is set before wrapping so that line breaks and titleHeight are
            // measured in the font the title is drawn with; titleHeight stays 0 without a title.
            TextUtil.setFont(this.title);
            this.text = TextUtil.wrapText(this.text, width);

            titleHeight = TextUtil.getTextHeight(this.text) + 1;
        }

        this.bordered = bordered;
    } 
        
        /**
         * Builds a two-item menu from localisation strings 10 and 11, with a line height always 3
         * less than the font height.
         */
        public MenuScreen(int originX, int originY, String title, String fontKey,
                                      int[] focusColors, int[] itemColors,
                                      boolean bordered,
                              String text, ImageStrip background) {
                    this.background = background;
                    this.fontKey = fontKey;
                    this.title = title;    
                    
                    TextUtil.setFont(this.fontKey);
                    
                    this.focusColors = focusColors;
                    this.itemColors = itemColors;
                    textInset = TextUtil.charWidth('W');
                    lineHeight = TextUtil.getFontHeight() - 3;

                    this.originX = originX;
                    this.originY = originY;
                    width = MainCanvas.width - (this.originX * 2);
                    firstIndex = 10;
                    itemCount = 2;

                    items = new String[itemCount];

                    items[0] = TextUtil.getString(this.firstIndex);
                    items[1] = TextUtil.getString(this.firstIndex + 1);

                    this.text = text;

                    if (this.text != null) {
                            TextUtil.setFont(this.title);
                            this.text = TextUtil.wrapText(this.text, width);

                            titleHeight = TextUtil.getTextHeight(this.text) + 1;
                    }

                         this.bordered = bordered;
            }
        
     /*
     * Конструктор.
     * 
     * @param originX         начальная координата
     * @param originY         начальная координата
     * @param title         шрифт заголовка
     * @param fontKey          шрифт
     * @param focusColors      массив цветов для выбранного пункта
     * @param itemColors      массив цветов для невыбранного пункта
     * @param bordered      обведенно/не обведенно
     * @param text         текст заголовка
     * @param items         массив пунктов меню
     */
        public MenuScreen(int originX, int originY, String title, String fontKey,
                          int[] focusColors, int[] itemColors, String[] items,
                              boolean bordered, String text, ImageStrip background) {
        this.background = background;
        this.fontKey = fontKey;
        this.title = title;    

            TextUtil.setFont(this.fontKey);

            this.focusColors = focusColors;
            this.itemColors = itemColors;
            textInset = TextUtil.charWidth('W');

            if(fontKey != "fontBig") lineHeight = TextUtil.getFontHeight();
            else lineHeight = TextUtil.getFontHeight()-3;
            
            this.originX = originX;
            this.originY = originY;
            width = MainCanvas.width - (this.originX * 2);

            this.text = text;

            // The given array is kept as is, and its length, cast to byte, becomes itemCount.
            this.items = items;
            this.itemCount = (byte) this.items.length;

            if (this.text != null) {
                    TextUtil.setFont(title);
                    this.text = TextUtil.wrapText(this.text, width);

                    // This constructor leaves 2 pixels under the title where the others leave 1.
                    titleHeight = TextUtil.getTextHeight(this.text) + 2;
            }

            this.bordered = bordered;
    }   

    
 
     /**
      * Prepares geometry and animation state for a fresh run and resets the selection to the first
      * item.
      */
     public final void layout() throws Exception {
        selected = 0;

        // Each item takes lineHeight plus one pixel: three items with lineHeight 14 and no title
        // give 45.
        height = ((1 + lineHeight) * itemCount) + titleHeight;
        // The box is moved down to be centred vertically if originY is above that position:
        // centreY 160 and height 45 give 138.
        originY = originY>MainCanvas.centerY - (height / 2)? originY :MainCanvas.centerY - (height / 2);
        
        animX = MainCanvas.width;
        // Addition binds tighter than &, so the box starts as a line on its vertical centre
        // rounded to even: (138 + 22) & ~1 = 160.
        animY = originY + (height / 2) & ~1;
        animWidth = width;
        animHeight = 1;

        phase = 1;
        keyPressed = false;

        finished = false;  
    }

        /*
         * Освобождение ресурсов меню
         */
        public final void release() {

        // paintMenu indexes items, so release belongs after run has returned.
        timer = null;
        items = null;
    }

    /**
     * Основной цыкл работы меню
     *
     */
        public final void run() throws Exception {
             // running is inherited from Screen and is held true while the frame loop runs.
             running = false;
        timer = new FrameTimer();
        layout();

        try {
            running = true;

            do {
                timer.mark();
                frameCounter++;
                // frameCounter cycles through 0 to 99.
                if (frameCounter >= 100) {
                    frameCounter = 0;
                }

                // Each frame advances the animation before refresh, which is inherited from
                // Screen.
                update();
                refresh();

                timer.sync(70L);
            } while (!finished);

            running = false;

            // paintMenu narrows the text area to the menu box, so it is widened back to the whole
            // screen once the menu closes.
            TextUtil.setArea(0, 0, MainCanvas.width, MainCanvas.height);

        } catch (Exception ex) {
            throw ex;
        }
    }
    
    /*
     * Шаг анимации меню
     */    
        public final void update() {
        switch (phase) {
        case 1:
            // Halves the distance to originX each frame: from 240 toward 10 the steps are 125, 67,
            // 38, 24, 17, 13, 11, 10, then phase 2 begins.
            if (animX > originX) {
                animX  = (animX + originX) / 2;
               
            } else {
                phase = 2;
         }
            break;

                case 2:
            if (animY > originY) {
                // The top edge halves its distance to originY and is kept even, and the height
                // grows by twice the step so the box stays centred: from 160 toward 138, animY
                // becomes 148 with animHeight 1 + 22 = 23, then 142 with 33.
                int distanceFromCenter = animY - ((animY + originY) / 2);
                animY = (animY + originY) / 2;
                animY &= ~1;
                animHeight += distanceFromCenter << 1;
                
            } else {
                // redrawSelection is cleared before the hand-off to MainCanvas.renderTo, so the
                // first paint in phase 5 draws the whole menu.
                phase = 5;
                redrawSelection=false;
                MainCanvas.renderTo(this);
            }
            break;
            

        case 3:
            // Closing moves the top edge back toward the centre line while halving the height, and
            // stops within 3 pixels of it: with originY 138 and height 45, animY goes 148, 154,
            // 156, 158 before phase 4.
            int centerLine = originY + (height / 2);

            if (animY < centerLine - 3) {
                int move = ((centerLine - animY) / 2) & ~1;
                animY += move;
                animHeight /= 2;

            } else {
                phase = 4;
                // Resets the box to a one-pixel line on the centre for the slide out.
                animY = originY + (height / 2) & ~1;
                animHeight = 1;

                MainCanvas.renderTo(this);
            }
            break;

        case 4:

            // The box leaves to the left, halving its distance to -animWidth - originX: with width
            // 220 and originX 10, animX goes from 10 to -115, -178, -209, -225, -232, and then
            // finished is set.
            if (animX > -animWidth - originX) {
                animX = -animWidth - originX + ((animX + animWidth) / 2);

            } else {
                finished = true;
            }
            break;

        case 5:
            if (keyPressed) {
                redrawSelection = true;
                MainCanvas.renderTo(this);
            }
            break;
        }

        keyPressed = false;
    }

        protected final void paintTo(Graphics graphics) {
        paintMenu(graphics);
    }

    /**
     * Получение номер выбранного пункта меню.
     *
     * @return Byte - номер выбранного пункта
     */
        public final byte getSelected() {
        return selected;
    }

    /**
     * In phases 1 to 4 this draws the background and the animated box; in phase 5 it only requests
     * a repaint through MainCanvas.renderTo, and only when forced is true.
     */
    protected final void render(Graphics graphics, boolean forced) {
        graphics.setClip(0, 0, MainCanvas.width, MainCanvas.height);

        switch (phase) {
        case 1:
        case 2:
        case 3:
        case 4:
            drawBackground(graphics);
            drawHatch(graphics, animX, animY, animWidth, animHeight);

            break;

        case 5:
            if (forced) {
                MainCanvas.renderTo(this);
            }
            break;
            
        }
    }
    
        protected final void drawBackground(Graphics graphics) {
        
        // Without a background strip nothing is drawn; otherwise the screen is cleared to black
        // and each frame is stacked down from the top, centred horizontally, at multiples of the
        // height of frame 0.
        if(background != null ){
            graphics.setColor(0);
            graphics.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
            for (int i=0; i<background.getFrameCount(); i++) {
          background.drawFrame(graphics, i, MainCanvas.centerX, i*background.getFrameHeight(0), Graphics.TOP | Graphics.HCENTER, 0);
        }
      }    
    }

        protected final void paintMenu(Graphics graphics) {
         
        // During the animation only the background is painted here; the moving box is drawn by
        // render.
        switch (phase) {
        case 1:
        case 2:
        case 3:
        case 4:
            drawBackground(graphics);
            break;
            
        case 5:

            TextUtil.setFont(fontKey);
             // Text drawing is limited to the menu box until run restores the full-screen area.
             TextUtil.setArea(originX, originY, width, height);

            if(!redrawSelection) { // полная перерисовка меню
            drawBackground(graphics);
            graphics.setColor(0);

            // The border hatch is drawn one pixel outside the box on every side.
            if (bordered) {
                        // рисуем штриховку
                drawHatch(graphics, originX - 1, originY - 1, width + 2, height + 2);
            }
            // Если есть заголовок, выводим
            if (text != null ) {
                TextUtil.setFont(title);
                TextUtil.setColors(focusColors);

                // The title is centred at the top of the box in the focus colours, and two lines
                // of different colour just above titleHeight separate it from the items.
                TextUtil.drawString(graphics, originX + (width / 2), originY, 
                                                            Graphics.TOP | Graphics.HCENTER, text);

                // рисуем разделитель
                graphics.setColor(9829770);
                graphics.drawLine(originX - 2, originY + titleHeight - 3, originX + width + 2, originY + titleHeight - 3);
                graphics.setColor(1295872);
                graphics.drawLine(originX - 2, originY + titleHeight - 2, originX + width + 2, originY + titleHeight - 2);

            }

            TextUtil.setFont(fontKey);

            for (int i = 0; i < itemCount; ++i) {
                if (selected == i) {
                    TextUtil.setColors(focusColors);
                    // Item i is drawn at originY + (1 + lineHeight) * i + titleHeight: with
                    // lineHeight 14 and titleHeight 20, item 2 sits 50 pixels below originY.
                    TextUtil.drawString(graphics, originX + (textInset), originY + ((1 + lineHeight) * i) + titleHeight, Graphics.TOP, items[i]);

                } else {
                    TextUtil.setColors(itemColors);
                    TextUtil.drawString(graphics, originX + (textInset), originY + ((1 + lineHeight) * i) + titleHeight, Graphics.TOP, items[i]);
                }
            }
            
              } else {
                  
                  // перерисовываем только прежний и новый выбранные пункты
                  TextUtil.setFont(fontKey);
                  
                // Cleared here so the next paint is a full one unless another key press sets it
                // again.
                redrawSelection = false;
                
                TextUtil.setColors(itemColors);
                // The old item is drawn in normal colours first, then the new one in focus
                // colours; with a single item both are the same index and the focus colours win.
                TextUtil.drawString(graphics, originX + (textInset), originY + ((1 + lineHeight) * previousSelected) + titleHeight , Graphics.TOP, items[previousSelected]);
                
                TextUtil.setColors(focusColors);
                TextUtil.drawString(graphics, originX + (textInset), originY + ((1 + lineHeight) * selected) + titleHeight , Graphics.TOP, items[selected]);
                
                
                
              }
            
            // Leaves the clip at the full screen for whatever paints next.
            graphics.setClip(0, 0, MainCanvas.width, MainCanvas.height);
            break;
        }
    }


        /**
         * Fills the rectangle with 45-degree lines two pixels apart, clipped to it, then draws two
         * outlines one and two pixels outside it.
         */
        private void drawHatch(Graphics graphics, int x, int y, int width, int height) {
        graphics.setColor(1204253);
        graphics.setClip(x, y, width + 1, height + 1);

        // Each line runs from (i, y + height) up to (i + height, y); starting at x - height lets
        // the lines reach the lower-left corner of the box.
        for (int i = x - height; i < x + width; i += 2) {
                    graphics.drawLine(i, y + height, i + height, y);
        }

         graphics.setClip(0, 0, MainCanvas.width, MainCanvas.height);
        
        graphics.setColor(9829770);
        graphics.drawRect(x - 1, y - 1, width + 2, height + 2);
        graphics.setColor(1295872);
        graphics.drawRect(x - 2, y - 2, width + 4, height + 4);

            }

        /**
         * keyPressed and previousSelected are set in every phase, but only phase 5 changes the
         * selection or starts closing.
         */
        protected final void onKeyDown(int act, int key) {
        keyPressed = true;
        previousSelected = selected;
        

        switch (phase) {
                case 5:
                // Key code 1 moves the selection back and wraps from the first item to the last;
                // key code 2 moves it forward and wraps to 0.
                if (key == 1) {
                selected--;
                if (selected < 0) {
                        selected = (byte) (itemCount - 1);
                }
            }

            if (key == 2) {
                selected++;
                if (selected >= itemCount) {
                    selected = 0;
                }
            }

            // Canvas.KEY_NUM5, key code 9 or action -5 confirms the current item and starts the
            // closing animation.
            if (act == Canvas.KEY_NUM5 || key == 9 || act == -5)
            {
                phase = 3;
            }
            
                    break;
            }
        }
    }
