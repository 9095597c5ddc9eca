package com.branetia.mehndi.design.app;

/**
 * The category screen as CategoryAdapter opens it below API 11.
 */
public class ArtGridActivityHC extends ArtGridActivity {
}
